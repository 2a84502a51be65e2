/*
 * Runs a staged network check (DNS, latency, TCP, HTTP and MTR) against either the primary or the
 * backup domain, and shows each stage's progress and result in its own status line. The start
 * button runs start(). That checks connectivity, locks the controls and calls DiagnosisSDK. Its
 * per-item callbacks repaint single lines, and its final report goes to checkDiagnosisResult().
 * That method unlocks the screen, enables log upload when something failed and appends the report
 * to callbackJsonArray. Closing through the icon finishes the screen and passes that array, or a
 * cancellation, to the FENLETIX listener. The isCanStart flag keeps two runs from overlapping.
 */
package com.fenletix.network.diagnostics;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.gs.sdk.FENLETIX;
import com.gs.sdk.plugin.GSAnalytics;
import com.gs.sdk.utils.ResourceUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenletix.network.diagnostics.tools.DeviceUtils;
import com.fenletix.network.diagnostics.tools.DiagnosisCallback;
import com.fenletix.network.diagnostics.tools.DiagnosisItem;
import com.fenletix.network.diagnostics.tools.DiagnosisReport;
import com.fenletix.network.diagnostics.tools.DiagnosisSDK;
import com.fenletix.network.diagnostics.tools.NetworkMonitor;
import com.fenletix.network.diagnostics.weight.LoadingDailog;

import java.util.Map;

/**
 * Screen that runs the network diagnosis against the primary or backup domain, shows the state of
 * each check, and hands the collected reports to the FENLETIX listener when closed.
 */
public class NetworkDiagnosticsActivity extends AppCompatActivity {
    private static final String TAG = "NetworkDiagnosticsActivity";
    private CheckBox mCheckBox;
    private TextView mDiagnosisStatusTv;
    private ImageView mCloseImageView;
    private TextView mDNSNameTv;
    private TextView mDNSStatusTv;
    private TextView mNetDelayStatusTv;
    private TextView mTCPStatusTv;
    private TextView mHTTPStatusTv;
    private TextView mMTRStatusTv;
    private TextView mUploadLogTv;
    private TextView mStartTv;
    private TextView mResultTipsTv;

    /**
     * Run gate: resetAllStatus() clears it when a run begins and checkDiagnosisResult() sets it
     * again when the report arrives. If a run never reports, start() stays blocked for the life of
     * the screen.
     */
    private boolean isCanStart = true;
    private LoadingDailog mLoadingDailog;
    /**
     * Holds one parsed report per finished run, so restarting adds entries rather than replacing
     * them. callback() sends the whole array when the screen closes.
     */
    private JSONArray callbackJsonArray = null;
    /**
     * Report from the most recent finished run, kept so upload() can send it later. It stays null
     * until the first run completes.
     */
    private DiagnosisReport diagnosisReport = null;
    /**
     * Written by the connectivity observer set up in addNetWorkListener(). start() does not read
     * it; it takes its own fresh snapshot instead.
     */
    private boolean isNetworkConnected = true;

    /**
     * Empty override, so the back key does nothing. Only the close icon finishes this screen,
     * which ensures callback() always reports an outcome.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Sets up the layout and the listeners, then shows the primary domain. The backup switch
     * starts off, and upload stays disabled until a run finds a problem.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, and invokeResource runs before setContentView, so the window
        // and resource setup happens ahead of layout inflation.
        DeviceUtils.getInstance().navigationBarStatusBar(true, this, null);
        super.onCreate(savedInstanceState);
        DeviceUtils.getInstance().invokeResource(this);
        setContentView(ResourceUtils.getResourceID(this, "R.layout.activity_network_diagnostics"));
        addNetWorkListener();
        mCheckBox = findViewById(ResourceUtils.getResourceID(this, "R.id.swtich_backup_network_diagnostics"));//备用域名开关
        mDiagnosisStatusTv = findViewById(ResourceUtils.getResourceID(this, "R.id.tv_net_diagnosis_status"));//诊断状态文案
        mCloseImageView = findViewById(ResourceUtils.getResourceID(this, "R.id.iv_net_diagnoisi_close"));//关闭按钮
        mDNSNameTv = findViewById(ResourceUtils.getResourceID(this, "R.id.tv_dns_name"));//DNS域名
        mDNSStatusTv = findViewById(ResourceUtils.getResourceID(this, "R.id.tv_net_diagnoisi_dns_status"));//DNS检测状态
        mNetDelayStatusTv = findViewById(ResourceUtils.getResourceID(this, "R.id.tv_net_diagnoisi_delay_status"));//网络延迟检测状态
        mTCPStatusTv = findViewById(ResourceUtils.getResourceID(this, "R.id.tv_net_diagnoisi_tcp_status"));//TCP检测状态
        mHTTPStatusTv = findViewById(ResourceUtils.getResourceID(this, "R.id.tv_net_diagnoisi_http_status"));//HTTP检测状态
        mMTRStatusTv = findViewById(ResourceUtils.getResourceID(this, "R.id.tv_net_diagnoisi_mtr_status"));//MTR检测状态
        mUploadLogTv = findViewById(ResourceUtils.getResourceID(this, "R.id.tv_network_diagnostics_upload_log"));//上传日志按钮
        mStartTv = findViewById(ResourceUtils.getResourceID(this, "R.id.tv_network_diagnostics_start"));//重新开始/开始按钮
        mResultTipsTv = findViewById(ResourceUtils.getResourceID(this, "R.id.tv_network_diagnostics_result_tips"));//结果提示

        // The switch and the SDK's backup flag are both forced to false here, so the domain shown
        // and the domain tested agree on every fresh open.
        mCheckBox.setChecked(false);
        NetworkDiagnosisSDK.getInstance().setUsedBackupDomain(false);
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    NetworkDiagnosisSDK.getInstance().setUsedBackupDomain(true);
                } else {
                    NetworkDiagnosisSDK.getInstance().setUsedBackupDomain(false);
                }
                // After a domain change, every line goes back to waiting and the header shows the
                // newly selected host. Results from the old domain would otherwise sit under the
                // new name.
                resetTextContent();
                refreshDNSName();
            }
        });

        // Order matters here: the dialog is dismissed while the window is still alive, then
        // finish() is requested, then the listener is told the outcome. finish() does not stop
        // this method, so callback() still runs.
        mCloseImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                DiagnosisLog.d(TAG, "close," + "callback json: " + callbackJsonArray);
                NetworkDiagnosticsActivity.this.finish();
                callback();
            }
        });

        mUploadLogTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                upload();
            }
        });

        mStartTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                start();
            }
        });

        // The header shows the host before any run starts. The callback array is created empty, so
        // closing without a finished run counts as a cancel.
        refreshDNSName();
        mLoadingDailog = new LoadingDailog(this);
        callbackJsonArray = new JSONArray();
        mUploadLogTv.setEnabled(false);
        mUploadLogTv.setClickable(false);
    }

    /**
     * Reports a cancellation when no run finished, including when the array is null or empty.
     * Otherwise it hands the accumulated report array to the success listener. Example: two
     * completed runs followed by close send a two-element array.
     */
    private void callback() {
        if (callbackJsonArray == null || TextUtils.isEmpty(callbackJsonArray.toJSONString())
                || callbackJsonArray.isEmpty()) {
            FENLETIX.getInstance().onFailListenerResult(10072103, "netDiagnosis", "用户取消了网络诊断");
        } else {
            FENLETIX.getInstance().onSuccessListenerResult(10072101, "netDiagnosis", callbackJsonArray);
        }
    }

    private void refreshDNSName() {
        String replaceUrl;
        if (NetworkDiagnosisSDK.getInstance().isUsedBackupDomain()) {
            replaceUrl = NetworkDiagnosisSDK.getInstance().getDomainParked().replace("http://", "").replace("https://", "");
        } else {
            replaceUrl = NetworkDiagnosisSDK.getInstance().getDomain().replace("http://", "").replace("https://", "");
        }
        mDNSNameTv.setText(String.format(ResourceUtils.getString(this, "R.string.net_diagnosis_dns_check"), replaceUrl));
    }

    /**
     * Sends the last report as an analytics event, but only when a report exists and it is not all
     * normal. Afterwards the button is greyed and disabled, so a second tap returns early. A later
     * run that finds a problem re-enables it.
     */
    private void upload() {
        if (!mUploadLogTv.isClickable() && !mUploadLogTv.isEnabled()) {
            return;
        }
        if (diagnosisReport != null && !diagnosisReport.isAllNormal()) {
            //上传一次，再点上传没反应，且需要将上传按钮置灰
            String json = diagnosisReport.toJson();
            DiagnosisLog.d(TAG, "upload json: " + json);
            try {
                // fastjson turns the report JSON into a mutable map, and the two event keys are
                // added next to the report fields. A parse or send failure is only logged.
                Map<String, Object> objectMap = JSON.parseObject(json, Map.class);
                objectMap.put("eventId", "123");
                objectMap.put("eventName", "net_diagnostics");
                //事件上报
                GSAnalytics.getInstance().event("event_from_third", objectMap);
            } catch (Exception e) {
                DiagnosisLog.d(TAG, "upload error: " + e.getMessage());
            }
            // The toast and the greying happen even if parsing or sending threw above, because
            // they sit outside the try block.
            Toast.makeText(this, ResourceUtils.getString(this, "R.string.net_diagnosis_upload_complete"), Toast.LENGTH_SHORT).show();
            mUploadLogTv.setEnabled(false);
            mUploadLogTv.setClickable(false);
            mUploadLogTv.setTextColor(getResources().getColor(ResourceUtils.getResourceID(this, "R.color.network_diagnostics_edit_light_hint_color"), null));
            mUploadLogTv.setBackground(ResourceUtils.getDrawable(this, "R.drawable.network_diagnostics_button_gray_shape"));
        }
    }

    /**
     * Starts one diagnosis run. It returns at once while a run is in progress. When the device is
     * offline, it marks every check as failed without locking the screen, so the user can retry
     * right away.
     */
    private void start() {
        if (!isCanStart) {
            return;
        }
        // This is a one-off connectivity snapshot taken at tap time, separate from the observer
        // registered in onCreate.
        NetworkMonitor networkMonitor = new NetworkMonitor(this);
        NetworkMonitor.State snapshot = networkMonitor.snapshot();
        DiagnosisLog.d(TAG, "isNetworkConnected: " + snapshot.connected);
        if (!snapshot.connected) {
            Toast.makeText(this, ResourceUtils.getString(this, "R.string.net_diagnosis_network_error"), Toast.LENGTH_SHORT).show();
            DiagnosisLog.d(TAG, "stop diagnostics network error");
            // On this path isCanStart and the switch are never touched, so they keep whatever
            // values they already had.
            setAllErrorSatusText();
            return;
        }
        //点击诊断后，所有控件不可点击
        resetAllStatus();
        mLoadingDailog.show();
        // The callback relays progress. onItemStart shows a loading label, onItemComplete colours
        // the finished line, and onDiagnosisComplete hands the whole report to
        // checkDiagnosisResult(), which unlocks the screen.
        DiagnosisSDK.getInstance(this).startDiagnosis(new DiagnosisCallback() {
            @Override
            public void onItemStart(DiagnosisItem item) {
                refreshStartStatusText(item);
            }

            @Override
            public void onItemComplete(DiagnosisItem item) {
                DiagnosisLog.d(TAG, "onItemComplete-getType: " + item.getType());
                DiagnosisLog.d(TAG, "onItemComplete-getStatus: " + item.getStatus());
                DiagnosisLog.d(TAG, "onItemComplete-getErrorMsg: " + item.getErrorMsg());
                refreshCompleteStatusText(item);
            }

            @Override
            public void onDiagnosisComplete(DiagnosisReport report) {
                DiagnosisLog.d(TAG, "onDiagnosisComplete, isAllNormal: " + report.isAllNormal());
                checkDiagnosisResult(report);
            }
        });
    }

    /**
     * Finishes a run. It stores the report for upload, hides the loading dialog and sets the
     * header and the upload button by the overall verdict. It then re-enables the start button and
     * the switch, and appends the report to the callback array.
     */
    private void checkDiagnosisResult(DiagnosisReport report) {
        this.diagnosisReport = report;
        //所有检测完成后，全都正常，上传日志置灰，按钮文案显示重新开始
        //只要有一项不正常，上传日志按钮颜色为白色，可点击，按钮文案显示重新开始
        dismiss();

        if (report.isAllNormal()) {
            mDiagnosisStatusTv.setText(ResourceUtils.getString(this, "R.string.net_diagnosis_complete_all_normal"));
            mUploadLogTv.setTextColor(getResources().getColor(ResourceUtils.getResourceID(this, "R.color.network_diagnostics_edit_light_hint_color"), null));
            mUploadLogTv.setBackground(ResourceUtils.getDrawable(this, "R.drawable.network_diagnostics_button_gray_shape"));
            mUploadLogTv.setEnabled(false);
            mUploadLogTv.setClickable(false);
            mResultTipsTv.setVisibility(View.GONE);
            mResultTipsTv.setText("");
        } else {
            mDiagnosisStatusTv.setText(ResourceUtils.getString(this, "R.string.net_diagnosis_complete_has_problem"));
            mUploadLogTv.setTextColor(getResources().getColor(ResourceUtils.getResourceID(this, "R.color.network_diagnostics_white"), null));
            mUploadLogTv.setBackground(ResourceUtils.getDrawable(this, "R.drawable.network_diagnostics_button_shape"));
            mUploadLogTv.setClickable(true);
            mUploadLogTv.setEnabled(true);
            mResultTipsTv.setVisibility(View.VISIBLE);

            // When the switch is on, the backup domain has already been tried, so the tip asks for
            // a log upload and contacting support. Otherwise it suggests switching to the backup
            // domain first.
            if (mCheckBox.isChecked()) {
                mResultTipsTv.setText(ResourceUtils.getString(this, "R.string.net_diagnosis_upload_log_and_contact_service"));
            } else {
                mResultTipsTv.setText(ResourceUtils.getString(this, "R.string.net_diagnosis_switch_to_backup_url"));
            }
        }
        // Unlocking happens before the JSON step, so a malformed report still leaves the screen
        // usable.
        isCanStart = true;
        mCheckBox.setEnabled(true);
        mCheckBox.setClickable(true);
        //最终检测结果回传，tcp、http、dns、mtr 等均以这个回调为准
        try {
            // If parsing fails, the run is logged but not added. If that was the only run, closing
            // reports a cancellation.
            JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(report.toJson());
            callbackJsonArray.add(jsonObject);
        } catch (Exception e) {
            DiagnosisLog.d(TAG, "checkFinalDiagnosis-e: " + e.getMessage());
        }

        mStartTv.setText(ResourceUtils.getString(this, "R.string.net_diagnosis_restart"));
    }

    /**
     * Locks the start gate, the backup switch and the upload button for the duration of a run. It
     * then clears every line and changes the labels to the in-progress text.
     */
    private void resetAllStatus() {
        isCanStart = false;
        mCheckBox.setEnabled(false);
        mCheckBox.setClickable(false);
        mUploadLogTv.setEnabled(false);
        mUploadLogTv.setClickable(false);

        resetTextContent();

        mDiagnosisStatusTv.setText(ResourceUtils.getString(this, "R.string.net_diagnosis_diagnosising"));
        mStartTv.setText(ResourceUtils.getString(this, "R.string.net_diagnosis_loading"));
    }

    /**
     * Puts all five check lines back to grey waiting text and clears the tip. The upload button
     * only gets the grey look here; resetAllStatus() is the caller that also disables it.
     */
    private void resetTextContent() {
        mDNSStatusTv.setTextColor(getResources().getColor(ResourceUtils.getResourceID(this, "R.color.network_diagnostics_edit_light_hint_color"), null));
        mNetDelayStatusTv.setTextColor(getResources().getColor(ResourceUtils.getResourceID(this, "R.color.network_diagnostics_edit_light_hint_color"), null));
        mTCPStatusTv.setTextColor(getResources().getColor(ResourceUtils.getResourceID(this, "R.color.network_diagnostics_edit_light_hint_color"), null));
        mHTTPStatusTv.setTextColor(getResources().getColor(ResourceUtils.getResourceID(this, "R.color.network_diagnostics_edit_light_hint_color"), null));
        mMTRStatusTv.setTextColor(getResources().getColor(ResourceUtils.getResourceID(this, "R.color.network_diagnostics_edit_light_hint_color"), null));

        mDNSStatusTv.setText(ResourceUtils.getString(this, "R.string.net_diagnosis_wait"));
        mNetDelayStatusTv.setText(ResourceUtils.getString(this, "R.string.net_diagnosis_wait"));
        mTCPStatusTv.setText(ResourceUtils.getString(this, "R.string.net_diagnosis_wait"));
        mHTTPStatusTv.setText(ResourceUtils.getString(this, "R.string.net_diagnosis_wait"));
        mMTRStatusTv.setText(ResourceUtils.getString(this, "R.string.net_diagnosis_wait"));

        mDiagnosisStatusTv.setText(ResourceUtils.getString(this, "R.string.net_diagnosis_click_to_start"));
        mUploadLogTv.setTextColor(getResources().getColor(ResourceUtils.getResourceID(this, "R.color.network_diagnostics_edit_light_hint_color"), null));
        mUploadLogTv.setBackground(ResourceUtils.getDrawable(this, "R.drawable.network_diagnostics_button_gray_shape"));

        mResultTipsTv.setText("");
        mResultTipsTv.setVisibility(View.GONE);
    }

    /**
     * Changes one line to the loading label when its check begins. The type is compared by its
     * string form, so an unknown type, or a null that String.valueOf turns into "null", falls into
     * default and changes nothing.
     */
    private void refreshStartStatusText(DiagnosisItem item) {
        switch (String.valueOf(item.getType())) {
            case "DNS":
                mDNSStatusTv.setText(ResourceUtils.getString(this, "R.string.net_diagnosis_loading"));
                break;
            case "LATENCY":
                mNetDelayStatusTv.setText(ResourceUtils.getString(this, "R.string.net_diagnosis_loading"));
                break;
            case "TCP":
                mTCPStatusTv.setText(ResourceUtils.getString(this, "R.string.net_diagnosis_loading"));
                break;
            case "HTTP":
                mHTTPStatusTv.setText(ResourceUtils.getString(this, "R.string.net_diagnosis_loading"));
                break;
            case "MTR":
                mMTRStatusTv.setText(ResourceUtils.getString(this, "R.string.net_diagnosis_loading"));
                break;
            default:
                break;
        }
    }

    /**
     * Used when the device is offline at start. All five lines show the error colour and text, and
     * upload stays disabled because there is no report to send.
     */
    private void setAllErrorSatusText() {
        mDNSStatusTv.setTextColor(getResources().getColor(ResourceUtils.getResourceID(this, "R.color.network_diagnostics_color_error"), null));
        mDNSStatusTv.setText(ResourceUtils.getString(this, "R.string.net_diagnosis_result_error"));
        mNetDelayStatusTv.setTextColor(getResources().getColor(ResourceUtils.getResourceID(this, "R.color.network_diagnostics_color_error"), null));
        mNetDelayStatusTv.setText(ResourceUtils.getString(this, "R.string.net_diagnosis_result_error"));
        mTCPStatusTv.setTextColor(getResources().getColor(ResourceUtils.getResourceID(this, "R.color.network_diagnostics_color_error"), null));
        mTCPStatusTv.setText(ResourceUtils.getString(this, "R.string.net_diagnosis_result_error"));
        mHTTPStatusTv.setTextColor(getResources().getColor(ResourceUtils.getResourceID(this, "R.color.network_diagnostics_color_error"), null));
        mHTTPStatusTv.setText(ResourceUtils.getString(this, "R.string.net_diagnosis_result_error"));
        mMTRStatusTv.setTextColor(getResources().getColor(ResourceUtils.getResourceID(this, "R.color.network_diagnostics_color_error"), null));
        mMTRStatusTv.setText(ResourceUtils.getString(this, "R.string.net_diagnosis_result_error"));
        mUploadLogTv.setEnabled(false);
        mUploadLogTv.setClickable(false);
        mUploadLogTv.setTextColor(getResources().getColor(ResourceUtils.getResourceID(this, "R.color.network_diagnostics_edit_light_hint_color"), null));
        mUploadLogTv.setBackground(ResourceUtils.getDrawable(this, "R.drawable.network_diagnostics_button_gray_shape"));
    }

    /**
     * Colours a finished check's line. For DNS, TCP, HTTP and MTR, only NORMAL and ERROR change
     * the line, so any other status leaves the loading label showing. For LATENCY, any status
     * other than NORMAL is drawn in the error colour.
     */
    private void refreshCompleteStatusText(DiagnosisItem item) {
        switch (String.valueOf(item.getType())) {
            case "DNS":
                if (item.getStatus() == DiagnosisItem.Status.NORMAL) {
                    mDNSStatusTv.setTextColor(getResources().getColor(ResourceUtils.getResourceID(this, "R.color.network_diagnostics_color_normal"), null));
                    mDNSStatusTv.setText(ResourceUtils.getString(this, "R.string.net_diagnosis_reseult_normal"));
                } else if (item.getStatus() == DiagnosisItem.Status.ERROR) {
                    mDNSStatusTv.setTextColor(getResources().getColor(ResourceUtils.getResourceID(this, "R.color.network_diagnostics_color_error"), null));
                    mDNSStatusTv.setText(ResourceUtils.getString(this, "R.string.net_diagnosis_result_error"));
                }
                break;
            case "LATENCY":
                // A latency that counts as normal is shown in milliseconds, coloured by how large
                // it is: up to 100 is the normal colour, up to 500 is the warning colour, and
                // above that is the error colour. Example: 250 ms shows "250ms" in the warning
                // colour.
                long costMs = item.getCostMs();
                if (item.getStatus() == DiagnosisItem.Status.NORMAL) {
                    if (costMs <= 100) {
                        mNetDelayStatusTv.setTextColor(getResources().getColor(ResourceUtils.getResourceID(this, "R.color.network_diagnostics_color_normal"), null));
                    } else if (costMs <= 500) {
                        mNetDelayStatusTv.setTextColor(getResources().getColor(ResourceUtils.getResourceID(this, "R.color.network_diagnostics_color_warning"), null));
                    } else {
                        mNetDelayStatusTv.setTextColor(getResources().getColor(ResourceUtils.getResourceID(this, "R.color.network_diagnostics_color_error"), null));
                    }
                    mNetDelayStatusTv.setText(costMs + "ms");
                } else {
                    mNetDelayStatusTv.setTextColor(getResources().getColor(ResourceUtils.getResourceID(this, "R.color.network_diagnostics_color_error"), null));
                    if (costMs > 0) {
                        mNetDelayStatusTv.setText(costMs + "ms");
                    } else {
                        mNetDelayStatusTv.setText(ResourceUtils.getString(this, "R.string.net_diagnosis_result_error"));
                    }
                }
                break;
            case "TCP":
                if (item.getStatus() == DiagnosisItem.Status.NORMAL) {
                    mTCPStatusTv.setTextColor(getResources().getColor(ResourceUtils.getResourceID(this, "R.color.network_diagnostics_color_normal"), null));
                    mTCPStatusTv.setText(ResourceUtils.getString(this, "R.string.net_diagnosis_reseult_normal"));
                } else if (item.getStatus() == DiagnosisItem.Status.ERROR) {
                    mTCPStatusTv.setTextColor(getResources().getColor(ResourceUtils.getResourceID(this, "R.color.network_diagnostics_color_error"), null));
                    mTCPStatusTv.setText(ResourceUtils.getString(this, "R.string.net_diagnosis_result_error"));
                }
                break;
            case "HTTP":
                if (item.getStatus() == DiagnosisItem.Status.NORMAL) {
                    mHTTPStatusTv.setTextColor(getResources().getColor(ResourceUtils.getResourceID(this, "R.color.network_diagnostics_color_normal"), null));
                    mHTTPStatusTv.setText(ResourceUtils.getString(this, "R.string.net_diagnosis_reseult_normal"));
                } else if (item.getStatus() == DiagnosisItem.Status.ERROR) {
                    mHTTPStatusTv.setTextColor(getResources().getColor(ResourceUtils.getResourceID(this, "R.color.network_diagnostics_color_error"), null));
                    mHTTPStatusTv.setText(ResourceUtils.getString(this, "R.string.net_diagnosis_result_error"));
                }
                break;
            case "MTR":
                if (item.getStatus() == DiagnosisItem.Status.NORMAL) {
                    mMTRStatusTv.setTextColor(getResources().getColor(ResourceUtils.getResourceID(this, "R.color.network_diagnostics_color_normal"), null));
                    mMTRStatusTv.setText(ResourceUtils.getString(this, "R.string.net_diagnosis_reseult_normal"));
                } else if (item.getStatus() == DiagnosisItem.Status.ERROR) {
                    mMTRStatusTv.setTextColor(getResources().getColor(ResourceUtils.getResourceID(this, "R.color.network_diagnostics_color_error"), null));
                    mMTRStatusTv.setText(ResourceUtils.getString(this, "R.string.net_diagnosis_result_error"));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Closes any open loading dialog before the window goes away, then cancels the diagnosis that
     * may still be running.
     */
    @Override
    protected void onDestroy() {
        if (mLoadingDailog != null && mLoadingDailog.isShowing()) {
            mLoadingDailog.dismiss();
        }
        super.onDestroy();
        DiagnosisSDK.getInstance(this).cancel();
    }

    /**
     * Hides the loading dialog only while the activity is neither finishing nor destroyed, and
     * catches anything the dismissal throws. This lets a completion callback that arrives late
     * leave the screen without crashing.
     */
    private void dismiss() {
        if (mLoadingDailog != null && mLoadingDailog.isShowing()) {
            try {
                if(!isFinishing()&&!isDestroyed()) {
                    mLoadingDailog.dismiss();
                }
            } catch (Exception e) {
                DiagnosisLog.d(TAG, "mLoadingDailog.dismiss， exception：" + e.getMessage());
            }

        }
    }

    /**
     * Passes this activity as the first argument of NetworkMonitor.observe, and the lambda keeps
     * isNetworkConnected up to date. Any exception raised while registering is logged, and the
     * screen works without the observer.
     */
    public void addNetWorkListener() {
        try {
            new NetworkMonitor(this).observe(this, state -> {
                if (!state.connected) {
                    isNetworkConnected = false;
                } else {
                    // Both branches set true, so the hasInternet state does not change the flag.
                    // Only being disconnected clears it.
                    if (!state.hasInternet) {
                        isNetworkConnected = true;
                    } else {
                        isNetworkConnected = true;
                    }
                }
            });
        } catch (Exception e) {
            DiagnosisLog.d(TAG, "addNetWorkListener， exception：" + e.getMessage());
        }
    }
}
