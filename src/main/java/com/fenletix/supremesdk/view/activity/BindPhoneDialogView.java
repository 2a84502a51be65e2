/*
 * Checks the typed number, asks PhoneBindPlugin for a code tied to the logged-in account, then
 * sends account, number, stored session key and code to bind. A main-looper Handler drives a
 * 60-second countdown through mCount, and while mCount is above 0 no new code can be requested.
 * stopCountDown resets that state on open, on close, after a successful bind and on destroy.
 * openView uses the views found in initChildView, so init has to come first.
 */
package com.fenletix.supremesdk.view.activity;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenletix.supremesdk.common.ResUtils;
import com.fenletix.supremesdk.common.Utils;
import com.fenletix.supremesdk.manager.DialogManager;
import com.fenletix.supremesdk.manager.SdkActionDelegate;
import com.fenletix.supremesdk.manager.SdkManager;
import com.fenletix.supremesdk.model.HistoryAccountModel;
import com.fenletix.supremesdk.plugin.GetSMSCodeCallback;
import com.fenletix.supremesdk.plugin.PhoneBindCallback;
import com.fenletix.supremesdk.plugin.PhoneBindPlugin;
import com.fenletix.supremesdk.plugin.SupremeSdkLite;
import com.fenletix.supremesdk.view.widget.SupremeCustomButton;

/**
 * Bind-phone page (view type "bind"): binds a phone number to the logged-in account with an SMS
 * code through PhoneBindPlugin. Success reports 3000 and closes the dialog, the close button
 * reports 3002; a refused code or number only shows its message so the user can retry.
 */
public class BindPhoneDialogView extends BaseDialogView {

    /**
     * Seconds the resend link stays locked after a code is sent; startCountDown shows "60s" at
     * once and the first tick, a second later, shows "59s".
     */
    private static final int COUNT_DOWN_SECONDS = 60;

    private RelativeLayout mCloseRl;
    private EditText mPhoneEditText;
    private EditText mCodeEditText;
    private TextView mGetCodeTv;
    private SupremeCustomButton mBindButton;

    private Handler mHandler;
    /**
     * Seconds left on the countdown; 0 means no countdown runs and requestCode may send again.
     */
    private int mCount = 0;

    /**
     * One tick per second; at 0 the resend text comes back and the chain stops.
     */
    private final Runnable mCountDownRunnable = new Runnable() {
        @Override
        public void run() {
            // Example: from 2 the tick makes 1 and shows "1s"; a second later it makes 0, shows
            // the resend text and posts nothing more, so "1s" stays up for the last full second.
            mCount--;
            if (mCount > 0) {
                mGetCodeTv.setText(mCount + "s");
                mHandler.postDelayed(this, 1000);
            } else {
                mGetCodeTv.setText("重新获取");
            }
        }
    };

    @Override
    public int getLayoutId() {
        return ResUtils.getLayoutId(getActivity(), "supreme_fragment_bind_phone_layout");
    }

    /**
     * The page works with PhoneBindPlugin directly and has no presenter.
     */
    @Override
    void createPresenter() {
    }

    @Override
    protected boolean initPresenter() {
        // Returning false makes init call initNPresenter, which this page leaves as the empty base
        // version, so no presenter is ever set up.
        return false;
    }

    @Override
    void initChildView(View root) {
        // Bound to the main looper so the countdown ticks update the TextView on the UI thread.
        mHandler = new Handler(Looper.getMainLooper());
        mCloseRl = root.findViewById(ResUtils.getId(getActivity(), "supreme_all_login_close_image_rl"));
        mPhoneEditText = root.findViewById(ResUtils.getId(getActivity(), "supreme_bind_phone_number_edittext"));
        mCodeEditText = root.findViewById(ResUtils.getId(getActivity(), "supreme_bind_phone_code_edittext"));
        mGetCodeTv = root.findViewById(ResUtils.getId(getActivity(), "supreme_bind_phone_get_code_tv"));
        mBindButton = root.findViewById(ResUtils.getId(getActivity(), "supreme_bind_phone_button"));
        initListener();
    }

    private void initListener() {
        // A tap on the page outside the inputs drops their focus and hides the keyboard.
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPhoneEditText.clearFocus();
                mCodeEditText.clearFocus();
                Utils.hideSoftInput(getActivity(), mRootView);
            }
        });
        mGetCodeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCode();
            }
        });
        mBindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindPhone();
            }
        });
        mCloseRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown is stopped before the dialog closes so no pending tick stays
                // posted after the page is gone.
                stopCountDown();
                DialogManager.getInstance().disMissSupremeLoginDialog();
                SdkManager.getInstance().callBackRunOnUiThread(3002, "绑定手机号取消");
            }
        });
    }

    @Override
    public void openView() {
        // init runs once but openView runs on each show, so without this a reopened page would
        // keep the old input and a running countdown.
        stopCountDown();
        mPhoneEditText.setText("");
        mCodeEditText.setText("");
        mGetCodeTv.setText("获取验证码");
        changeViewBackground(mPhoneEditText, "supreme_all_edit_normal_bg");
        changeViewBackground(mCodeEditText, "supreme_all_edit_normal_bg");
    }

    /**
     * Returns the checked number without spaces, or null after showing why it is refused.
     */
    private String checkPhoneNumber() {
        // Spaces are dropped first, so "1 2345 678 901" passes as "12345678901"; the pattern then
        // asks for a leading 1 and ten more digits, 11 in all.
        String phone = mPhoneEditText.getText().toString().replaceAll("\\s+", "");
        if (TextUtils.isEmpty(phone)) {
            changeEditBackground(mPhoneEditText, true);
            showToast(ResUtils.getString(getActivity(), "phone_login_number_null_tips_text"));
            return null;
        }
        if (!phone.matches("^1\\d{10}$")) {
            changeEditBackground(mPhoneEditText, true);
            showToast(ResUtils.getString(getActivity(), "phone_login_number_error_tips_text"));
            return null;
        }
        changeEditBackground(mPhoneEditText, false);
        return phone;
    }

    private void requestCode() {
        // No new code while the countdown runs.
        if (mCount > 0) {
            return;
        }
        String phone = checkPhoneNumber();
        if (phone == null) {
            return;
        }
        // The code is requested for the logged-in account; with no account nothing is sent.
        String account = getCurrentAccount();
        if (TextUtils.isEmpty(account)) {
            showToast("请先登录");
            return;
        }
        startLoadingWitchContent("验证码发送中...", 1);
        PhoneBindPlugin.getInstance().requestSMSCodeForBind(account, phone, true, new GetSMSCodeCallback() {
            @Override
            public void onResult(int code, String message, String content) {
                // Loading ends on both outcomes; only success starts the countdown, so a failed
                // send leaves the link free for a retry.
                endLoading();
                if (code == 0) {
                    startCountDown();
                    mCodeEditText.requestFocus();
                } else {
                    showToast(message);
                }
            }
        });
    }

    private void bindPhone() {
        String phone = checkPhoneNumber();
        if (phone == null) {
            return;
        }
        String smsCode = mCodeEditText.getText().toString().trim();
        if (TextUtils.isEmpty(smsCode)) {
            changeEditBackground(mCodeEditText, true);
            showToast("请输入验证码");
            return;
        }
        // The session key is read from SupremeSdkLite; an empty key stops the bind here with a
        // prompt to fetch a code first.
        String sessionKey = SupremeSdkLite.getInstance().getCheckCodeSessionKey();
        if (TextUtils.isEmpty(sessionKey)) {
            showToast("请先获取验证码");
            return;
        }
        String account = getCurrentAccount();
        if (TextUtils.isEmpty(account)) {
            showToast("请先登录");
            return;
        }
        // The keyboard closes before the loading dialog covers the page.
        Utils.hideSoftInput(getActivity(), mRootView);
        startLoadingWitchContent("绑定中...", 1);
        PhoneBindPlugin.getInstance().bindByPhone(account, phone, sessionKey, smsCode, true, new PhoneBindCallback() {
            @Override
            public void onResult(int code, String message, String content) {
                endLoading();
                if (code == 0) {
                    // On success the countdown stops before the dialog closes and 3000 goes to the
                    // host; on failure the code frame turns red and the page stays open for
                    // another try.
                    stopCountDown();
                    DialogManager.getInstance().disMissSupremeLoginDialog();
                    SdkManager.getInstance().callBackRunOnUiThread(3000, "绑定手机号成功");
                } else {
                    changeEditBackground(mCodeEditText, true);
                    showToast(message);
                }
            }
        });
    }

    /**
     * The account of the session (the logged-in one): its user id, else its name; empty when
     * nobody is logged in.
     */
    private String getCurrentAccount() {
        HistoryAccountModel current = SdkActionDelegate.getCurrentUser();
        if (current == null) {
            return "";
        }
        // The user id names the account on the server; the shown name stands in when it is absent.
        String account = TextUtils.isEmpty(current.getUserId()) ? current.mAccountName : current.getUserId();
        return account == null ? "" : account;
    }

    private void startCountDown() {
        // Removing any pending tick first keeps a single chain running, so a second start cannot
        // make the count drop twice a second.
        mHandler.removeCallbacks(mCountDownRunnable);
        mCount = COUNT_DOWN_SECONDS;
        mGetCodeTv.setText(mCount + "s");
        mHandler.postDelayed(mCountDownRunnable, 1000);
    }

    private void stopCountDown() {
        // mCount is zeroed even when mHandler is still null before init, which frees requestCode
        // again.
        mCount = 0;
        if (mHandler != null) {
            mHandler.removeCallbacks(mCountDownRunnable);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the countdown so the Handler does not keep ticking after the page is destroyed.
        stopCountDown();
    }
}
