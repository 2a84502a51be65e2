/*
 * AntiManager is a process-wide singleton that turns a login response into anti-addiction
 * handling. It reads the user id, age and an "antiAddiction" block, reports result 1000 to the
 * host callback, restarts AntiHeartbeat for minors, and shows one of the numbered dialog pages. It
 * also shows pay-limit dialogs, sends analytics events through ActionEventManager, and runs an
 * eleven-second forced-exit countdown for page 3. init must run before anything else, because the
 * dialogs, toasts and callbacks all use the stored Activity and AntiCallBack. Dialog code shares
 * isDialogActive, mCount, isDestroy and mCountdownHandler, and these fields are reset on each path
 * that closes a dialog.
 */
package com.dranenor.antiaddiction;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.gs.sdk.FENLETIX;
import com.gs.sdk.plugin.GSPay;
import com.fenletix.core.util.log.GSLogger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AntiManager {
    /**
     * Host Activity set by init; every dialog, toast, resource lookup and UI-thread hop goes
     * through it.
     */
    public Activity mActivity;
    /**
     * Reported to FENLETIX each time createAntiDialog runs, even when an active dialog makes it
     * return without showing anything.
     */
    private static final int ANTIADDICTION_SHOW_CODE = 65;
    public static final String ANTIADDICTION_SHOW_NAME = "method_antiaddiction_show";
    private ActionEventManager mActionEventManager;
    /**
     * Seconds left in the page-3 countdown. Each tick decrements it, and it goes back to 11 on
     * every path that ends that countdown: timeout, button click and onDestroy.
     */
    private int mCount = 11;
    /**
     * Gate for createAntiDialog. Blocking pages set it true so that later requests return early,
     * and it is cleared only by the button handler, the countdown timeout or onDestroy.
     */
    private boolean isDialogActive = false;
    /**
     * Set by the page-3 button click so that the countdown runnable stops at its next tick instead
     * of finishing and firing exitGame a second time.
     */
    private boolean isDestroy = false;
    /**
     * Handler of the running page-3 countdown, or null when none is running; onDestroy clears its
     * queued work.
     */
    private Handler mCountdownHandler;
    private String mAppId;
    private String mChannelId;
    private String mAppKey;
    private String mHost;
    private String mUserId;
    private int mAge;
    private boolean mIsRelease = false;
    private AntiCallBack mGlobalCallBack;
    BaseSdkDialog antiDialogOne;
    BaseSdkDialog antiDialogTwo;
    BaseSdkDialog antiDialogThree;
    public boolean isOnResume = false;
    public boolean isOnPause = false;
    /**
     * Created in the field initializer, so it binds to the Looper of the thread that first calls
     * getInstance; it only delays callbacks before they move to the UI thread.
     */
    private Handler mHandler = new Handler();


    private AntiManager() {
    }

    public int getAge() {
        return mAge;
    }

    /**
     * Holder idiom: the instance is created lazily and thread-safely when getInstance first
     * touches this class.
     */
    private static class AntiManagerHolder {
        private static final AntiManager INSTANCE = new AntiManager();
    }

    public static AntiManager getInstance() {
        return AntiManagerHolder.INSTANCE;
    }

    /**
     * Copies config values into fields and creates a fresh ActionEventManager; it does not check
     * config or cb for null.
     */
    public void init(Activity activity, AntiConfig config, AntiCallBack cb) {
        Logger.showLogI("anti init call");
        mActionEventManager = new ActionEventManager();
        mActivity = activity;
        mAppId = config.getAppId();
        mGlobalCallBack = cb;
        mIsRelease = config.isRelease();
        mChannelId = config.getChannelId();
        mAppKey = config.getAppKey();
        mHost = config.getHost();
        Logger.showLogI("anti init over");
        // Treats the manager as resumed from the start, so the first onResume that follows an
        // onPause sends a heartbeat.
        isOnResume = true;
    }

    public boolean isRelease() {
        return this.mIsRelease;
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so this getter and the ones below store and
     * return "" in place of null and never hand back null.
     */
    public String getAppId() {
        if (TextUtils.isEmpty(mAppId)) {
            mAppId = "";
        }
        return mAppId;
    }

    public String getChannelId() {
        if (TextUtils.isEmpty(mChannelId)) {
            mChannelId = "";
        }
        return mChannelId;
    }

    public String getUserId() {
        if (TextUtils.isEmpty(mUserId)) {
            mUserId = "";
        }
        return mUserId;
    }

    public String getAppKey() {
        if (TextUtils.isEmpty(mAppKey)) {
            mAppKey = "";
        }
        return mAppKey;
    }

    public String getHost() {
        if (TextUtils.isEmpty(mHost)) {
            mHost = "";
        }
        return mHost;
    }

    public void setHost(String host) {
        mHost = host;
    }

    /**
     * Parses the host's login JSON, picks the user id and passes the "data" object to
     * checkExtension. Missing "data" or malformed JSON reports 1000 with "anti over".
     */
    public void sendLoginMessage(String userInfo) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(userInfo);
            if (jsonObject.has("data")) {
                JSONObject dataObject = jsonObject.getJSONObject("data");
                // Later keys override earlier ones, so the priority is sndaId, then topUserName,
                // then userId. For example, data with both userId and sndaId keeps sndaId.
                if (dataObject.has("userId")) {
                    mUserId = dataObject.getString("userId");
                }
                if (dataObject.has("topUserName")) {
                    mUserId = dataObject.getString("topUserName");
                }
                if (dataObject.has("sndaId")) {
                    mUserId = dataObject.getString("sndaId");
                }
                // Any JSONException raised further down (a bad extension string, a missing
                // "adult") lands in the catch below and becomes a plain 1000 report.
                checkExtension(dataObject);
            } else {
                getGlobalCallBack().onResult(1000, "anti over");
            }
        } catch (JSONException e) {
            Logger.showLogI("login result json error" + e.getMessage());
            getGlobalCallBack().onResult(1000, "anti over");
        }

    }

    /**
     * Decides between allowed and blocked play. A missing "extension" or "antiAddiction" key just
     * reports 1000 and shows no page.
     */
    private void checkExtension(JSONObject dataObject) throws JSONException {
        if (dataObject.has("extension")) {
            // "extension" holds JSON text rather than a nested object, so it is parsed a second
            // time here.
            String extension = dataObject.optString("extension");
            JSONObject extensionObj = new JSONObject(extension);
            // The age is read from the data object, not from the extension, and it defaults to 0
            // when absent, which later selects the under-8 welcome page.
            int userAge = 0;
            if (dataObject.has("userAge")) {
                userAge = dataObject.getInt("userAge");
            }
            // mAge is stored before the antiAddiction check, so getAge reflects this login even
            // when no anti block follows.
            mAge = userAge;
            if (extensionObj.has("antiAddiction")) {
                JSONObject antiObject = extensionObj.getJSONObject("antiAddiction");
                // A missing "pass" counts as allowed.
                boolean isPass = true;
                if (antiObject.has("pass")) {
                    isPass = antiObject.getBoolean("pass");
                }
                if (isPass) {
                    loginAntiCanPlay(antiObject, userAge);
                } else {
                    loginAntiRejectPlay(antiObject);
                }
            } else {
                getGlobalCallBack().onResult(1000, "anti over");
            }
        } else {
            getGlobalCallBack().onResult(1000, "anti over");
        }
    }

    /**
     * Reads "adult" before reporting 1000. If that key is missing, getBoolean throws and
     * sendLoginMessage reports the only 1000.
     */
    private void loginAntiCanPlay(JSONObject antiObject, int userAge) throws JSONException {
        boolean adult = antiObject.getBoolean("adult");
        getGlobalCallBack().onResult(1000, "anti over");
        // Any heartbeat left over from an earlier login is stopped first, so each login begins
        // with either no heartbeat (adult) or one fresh one (minor).
        if (AntiHeartbeat.getInstance().isRunning) {
            Logger.showLogD("stop running");
            AntiHeartbeat.getInstance().stop();
        }
        if (!adult) {
            Logger.showLogD("start running");
            AntiHeartbeat.getInstance().start();
            // Brackets are half-open: below 8 gives page 9, 8 to 11 gives 10, 12 to 15 gives 11,
            // and 16 to 17 gives 12. For example, age 13 gives page 11, while a non-adult of 18 or
            // more gets the heartbeat but no page.
            if (userAge < 8) {
                showAntiPage(9);   //登录欢迎弹窗(未成年8岁以下)
            } else if (userAge >= 8 && userAge < 12) {
                showAntiPage(10);   //登录欢迎弹窗(未成年8岁到12岁)
            } else if (userAge >= 12 && userAge < 16) {
                showAntiPage(11);   //登录欢迎弹窗(未成年12岁到16岁)
            } else if (userAge >= 16 && userAge < 18) {
                showAntiPage(12);   //登录欢迎弹窗(未成年16岁到18岁 )
            }
        }
    }

    /**
     * Maps "strategy_limit" to a blocking page: 1 gives 1, 2 gives 5, 3 gives 6, 4 gives 7 and 5
     * gives 8. No 1000 result is reported on this path.
     */
    private void loginAntiRejectPlay(JSONObject antiObject) throws JSONException {
        int strategy_limit = -1;
        if (antiObject.has("strategy_limit")) {
            strategy_limit = antiObject.getInt("strategy_limit");
        }
        Logger.showLogD("strategy_limit： " + strategy_limit);
        if (strategy_limit == 1) {
            showAntiPage(1);  //登录拦截弹窗
        } else if (strategy_limit == 2) {
            showAntiPage(5);  //拦截弹窗(0-18)
        } else if (strategy_limit == 3) {
            showAntiPage(6);  //拦截弹窗(0-16)
        } else if (strategy_limit == 4) {
            showAntiPage(7);  //拦截弹窗(0-12)
        } else if (strategy_limit == 5) {
            showAntiPage(8);  //拦截弹窗(0-8)
        } else {
            // Unknown values, and a missing key (left at -1), fall back to the under-18 block
            // page.
            showAntiPage(5);  //拦截弹窗(0-18)
        }
    }

    /**
     * Pay codes are not in age order: 1 is under 8, 4 is under 12, 2 is under 16 and 3 is under
     * 18. Any other code leaves both strings empty, and the dialog is still shown.
     */
    public void sendPayMessage(int payType) {
        String ageType = "";
        String tipsMessage = "";
        switch (payType) {
            case 1:
                tipsMessage = ResUtils.getString(mActivity, "anti_pay_below_eight_tips");
                ageType = "8";
                break;
            case 4:
                tipsMessage = ResUtils.getString(mActivity, "anti_pay_below_twelve_tips");
                ageType = "12";
                break;
            case 2:
                tipsMessage = ResUtils.getString(mActivity, "anti_pay_below_sixteen_tips");
                ageType = "16";
                break;
            case 3:
                tipsMessage = ResUtils.getString(mActivity, "anti_pay_below_eighteen_tips");
                ageType = "18";
                break;
        }
        callPayDialog(tipsMessage, ageType);
    }

    /**
     * Same code-to-age mapping as sendPayMessage, but the tip text comes from PolicyUtil keys and
     * depends on the price of the current GSPay order.
     */
    public void sendPayNewMessage(int payType) {
        // Yuan with the fen kept, so 50.99 exceeds 50.
        double amount = GSPay.getInstance().getCurrPayParams().getPrice() / 100.0;
        String ageType = "";
        String tipsMessage = "";
        switch (payType) {
            case 1:
                tipsMessage = PolicyUtil.getInstance().getPolicyTips("pay_limit_0_8");
                ageType = "8";
                break;
            case 4:
                // For example, a price of 5099 gives 50.99, which is over 50, so code 4 takes the
                // gt_50 key. A price of exactly 5000 gives 50.0 and takes the other key.
                if (amount > 50) {
                    tipsMessage = PolicyUtil.getInstance().getPolicyTips("pay_limit_8_12_gt_50");
                } else {
                    tipsMessage = PolicyUtil.getInstance().getPolicyTips("pay_limit_8_12_lt_50_gt_200");
                }
                ageType = "12";
                break;
            case 2:
                if (amount > 50) {
                    tipsMessage = PolicyUtil.getInstance().getPolicyTips("pay_limit_12_16_gt_50");
                } else {
                    tipsMessage = PolicyUtil.getInstance().getPolicyTips("pay_limit_12_16_lt_50_gt_200");
                }
                ageType = "16";
                break;
            case 3:
                // The under-18 bracket uses a threshold of 100, so a price of 10000 (100.0) is not
                // over it and takes the second key.
                if (amount > 100) {
                    tipsMessage = PolicyUtil.getInstance().getPolicyTips("pay_limit_16_18_gt_100");
                } else {
                    tipsMessage = PolicyUtil.getInstance().getPolicyTips("pay_limit_16_18_lt_50_gt_400");
                }
                ageType = "18";
                break;
        }
        callNewPayDialog(tipsMessage, ageType);
    }

    /**
     * Shows a one-button dialog whose tip text is read as HTML, and logs show, click and shut
     * events tagged with ageType.
     */
    private void callNewPayDialog(String tipsMessage, final String ageType) {
        final AntiBigDialog dialog = new AntiBigDialog(mActivity);
        dialog.show();
        sendBaseEvent("event_law_addiction_pay_window_show", "0", createActionMessage(ageType));
        View agree = dialog.getSureButton();
        TextView content = dialog.getContentText();
        SpannableStringBuilder style = new SpannableStringBuilder();
        // Html.fromHtml turns the policy markup into styled spans, so tags in the tip text render
        // rather than appear literally.
        style.append(Html.fromHtml(tipsMessage));
        content.setText(style);

        // The button logs its click, dismisses the dialog and then logs the shut event. This
        // dialog never touches isDialogActive, so it does not block createAntiDialog.
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendBaseEvent("event_law_addiction_pay_cta_click", "0", createActionMessage(ageType));
                dialog.dismiss();
                sendBaseEvent("event_law_addiction_pay_window_shut", "0", createActionMessage(ageType));
            }
        });
        dialog.show();
    }

    /**
     * Older pay dialog: a bold title line followed by the plain resource tip, with the same event
     * sequence as callNewPayDialog.
     */
    private void callPayDialog(String tipsMessage, final String ageType) {
        final AntiBigDialog dialog = new AntiBigDialog(mActivity);
        dialog.show();
        sendBaseEvent("event_law_addiction_pay_window_show", "0", createActionMessage(ageType));
        View agree = dialog.getSureButton();
        TextView content = dialog.getContentText();
        String simpleTitle = ResUtils.getString(mActivity, "anti_page_content_title_tips_text");
        SpannableStringBuilder style = new SpannableStringBuilder();
        SpannableString spannableString = new SpannableString(simpleTitle);

        StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
        // SPAN_EXCLUSIVE_EXCLUSIVE covers only the title's own characters, so the newline and tip
        // text appended after it stay unbolded.
        spannableString.setSpan(styleSpan, 0, simpleTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.append(spannableString);
        style.append("\n");

        SpannableString payTips = new SpannableString(tipsMessage);
        style.append(payTips);
        content.setText(style);

        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendBaseEvent("event_law_addiction_pay_cta_click", "0", createActionMessage(ageType));
                dialog.dismiss();
                sendBaseEvent("event_law_addiction_pay_window_shut", "0", createActionMessage(ageType));
            }
        });
        dialog.show();
    }

    /**
     * Builds the analytics payload {"$event_resp": {"code": "", "msg": "", "data": {"age_type":
     * ageType}}}. For example, "12" ends up as data.age_type = "12". Each call returns new maps.
     */
    public Map<String, Object> createActionMessage(String ageType) {
        Map<String, Object> eventMap = new HashMap<>();
        Map<String, Object> retMap = new HashMap<>();
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("age_type", ageType);
        retMap.put("code", "");
        retMap.put("msg", "");
        retMap.put("data", dataMap);
        eventMap.put("$event_resp", retMap);
        return eventMap;
    }

    /**
     * Same shape as createActionMessage, but with an empty data map, for events that carry no age.
     */
    public Map<String, Object> createEmptyMessage() {
        Map<String, Object> eventMap = new HashMap<>();
        Map<String, Object> retMap = new HashMap<>();
        Map<String, Object> dataMap = new HashMap<>();
        retMap.put("code", "");
        retMap.put("msg", "");
        retMap.put("data", dataMap);
        eventMap.put("$event_resp", retMap);
        return eventMap;
    }


    /**
     * Routes a string-message event by type, "base" or "account". Without a global callback the
     * event is dropped with only a log line.
     */
    private void actionEventCall(String eventName, String eventType, String code, String msg) {
        if (mGlobalCallBack == null) {
            Logger.showLogI("not set action callback");
            return;
        }
        if (eventType.equals("base")) {
            getActionEventManager().sendBaseEvent(eventName, msg, code, mGlobalCallBack);
        } else if (eventType.equals("account")) {
            getActionEventManager().sendAccountEvent(eventName, msg, code, mGlobalCallBack);
        } else {
            Logger.showLogI("not action type");
        }

    }

    /**
     * Lazily creates the manager, so event calls made before init still have one to use.
     */
    public ActionEventManager getActionEventManager() {
        if (mActionEventManager == null) {
            mActionEventManager = new ActionEventManager();
        }
        return mActionEventManager;
    }

    public void stopAnti(String msg) {
        AntiHeartbeat.getInstance().stop();
    }

    /**
     * String-message variant; it goes through actionEventCall and therefore needs the global
     * callback.
     */
    public void sendBaseEvent(String eventName, String code, String msg) {
        actionEventCall(eventName, "base", code, msg);
    }

    /**
     * Map-message variant; it goes straight to ActionEventManager, with no callback check.
     */
    public void sendBaseEvent(String eventName, String code, Map<String, Object> msgMap) {
        getActionEventManager().sendBaseEvent(eventName, code, msgMap);
    }

    /**
     * Silently ignored before init (null Activity) and for null or empty text.
     */
    public void showToast(final String msg) {
        if (mActivity == null) {
            return;
        }
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        // Posted to the UI thread so that callers on any thread can show a toast.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Delivers code and msg to the host callback 300 ms later, on the UI thread. Codes used here
     * are 1002 (exit game) and 1003 (switch account or logout).
     */
    public void callBackRunOnUiThread(final int code, final String msg) {
        if (mGlobalCallBack == null) {
            return;
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The delayed run goes through runOnUiThread, so onResult lands on the UI thread
                // even if mHandler belongs to another looper.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mGlobalCallBack.onResult(code, msg);
                    }
                });
            }
        }, 300);
    }

    public void callAnti(int strategy) {
    }

    public AntiCallBack getGlobalCallBack() {
        return mGlobalCallBack;
    }

    /**
     * Public entry for pages: it moves to the UI thread because createAntiDialog builds and shows
     * views directly.
     */
    public void showAntiPage(final int type) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                createAntiDialog(type);
            }
        });
    }

    /**
     * Sends an immediate heartbeat only when coming back from a pause while the heartbeat is
     * running; it does not fire for the first resume after init.
     */
    public void onResume() {
        isOnResume = true;
        if (isOnPause) {
            if (AntiHeartbeat.getInstance().isRunning) {
                AntiHeartbeat.getInstance().heartbeat();
            }
        }
        isOnPause = false;
    }

    /**
     * Only records state; the heartbeat keeps its own schedule while paused.
     */
    public void onPause() {
        isOnPause = true;
        isOnResume = false;
    }

    /**
     * Expects to run on the UI thread. Type 2 is a toast; every other handled type builds a
     * dialog, shows it, then wires the countdown (type 3 only), the click handler and the content
     * text, in that order.
     */
    public void createAntiDialog(final int type) {
        FENLETIX.getInstance().onSuccessListenerResult(ANTIADDICTION_SHOW_CODE, ANTIADDICTION_SHOW_NAME, "防沉迷界面被显示");
        // Drops the request while a blocking dialog is open, so two block pages never stack.
        if (isDialogActive) {
            return;
        }
        // Each case below sets isDialogActive. Types 1 and 3 to 8 block later pages, while welcome
        // pages 9 to 12 set it false and leave later pages free to show.
        BaseSdkDialog temDialog = null;
        switch (type) {
            case 1:
                //登录拦截弹窗
                isDialogActive = true;
                temDialog = new AntiBigDialog(mActivity);
                sendBaseEvent("event_law_addiction_intercept_window_show", "0", createActionMessage("law"));
                break;
            case 2:
                //游戏倒计时30分钟到
                showToast(ResUtils.getString(mActivity, "anti_page_time_has_thirty_minute"));
                // Type 2 shows only a toast, and the early return after this switch skips the
                // dialog steps.
                sendBaseEvent("event_law_addiction_inplaytime_toast_show", "0", createEmptyMessage());
                isDialogActive = false;
                break;
            case 3:
                //游戏时间时间到了,强制下线
                isDialogActive = true;
                temDialog = new AntiBigDialog(mActivity);
                sendBaseEvent("event_law_addiction_playtimeover_window_show", "0", createEmptyMessage());
                break;
            case 4:
                //游戏内支付弹窗
                isDialogActive = true;
                temDialog = new AntiBigDialog(mActivity);
                break;
            case 5:
                //18岁拦截弹窗
                isDialogActive = true;
                temDialog = new AntiBigDialog(mActivity);
                sendBaseEvent("event_law_addiction_intercept_window_show", "0", createActionMessage("18"));
                break;
            case 6:
                //16岁拦截弹窗
                isDialogActive = true;
                temDialog = new AntiBigDialog(mActivity);
                sendBaseEvent("event_law_addiction_intercept_window_show", "0", createActionMessage("16"));
                break;
            case 7:
                //12岁拦截弹窗
                isDialogActive = true;
                temDialog = new AntiBigDialog(mActivity);
                sendBaseEvent("event_law_addiction_intercept_window_show", "0", createActionMessage("12"));
                break;
            case 8:
                //8岁拦截弹窗
                isDialogActive = true;
                temDialog = new AntiBigDialog(mActivity);
                sendBaseEvent("event_law_addiction_intercept_window_show", "0", createActionMessage("8"));
                break;
            case 9:
                //登录欢迎弹窗(未成年8岁以下)
                isDialogActive = false;
                temDialog = new AntiBigDialog(mActivity);
                sendBaseEvent("event_law_addiction_admittance_window_show", "0", createActionMessage("8"));
                break;
            case 10:
                //登录欢迎弹窗(未成年8岁到12岁)
                isDialogActive = false;
                temDialog = new AntiBigDialog(mActivity);
                sendBaseEvent("event_law_addiction_admittance_window_show", "0", createActionMessage("12"));
                break;
            case 11:
                //登录欢迎弹窗(未成年12岁到16岁)
                isDialogActive = false;
                temDialog = new AntiBigDialog(mActivity);
                sendBaseEvent("event_law_addiction_admittance_window_show", "0", createActionMessage("16"));
                break;
            case 12:
                //登录欢迎弹窗(未成年16岁到18岁 )
                isDialogActive = false;
                temDialog = new AntiBigDialog(mActivity);
                sendBaseEvent("event_law_addiction_admittance_window_show", "0", createActionMessage("18"));
                break;
            default:
                break;
        }
        // Only type 2 leaves temDialog null here on purpose, and it exits before the dialog is
        // used.
        if (type == 2) {
            return;
        }
        final BaseSdkDialog dialog = temDialog;
        dialog.show();
        final SupremeCustomButton agree = dialog.getSureButton();
        // Type 3 starts its countdown before the click handler and content are set, and
        // setDialogContent then sets the button's initial label without a count.
        startPlayTimeOverCountdown(type, agree, dialog);
        setOnClickListener(type, agree, dialog);
        setDialogContent(type, dialog, agree);
    }

    /**
     * Runs only for type 3. A runnable ticks every second on a main-looper Handler, decrementing
     * mCount and posting it as msg.what. Starting from 11, the button reads 10 down to 1 seconds,
     * and the eleventh tick sends 0, which closes the dialog and requests exitGame.
     */
    private void startPlayTimeOverCountdown(final int type, final TextView agree, final BaseSdkDialog temDialog) {
        if (type == 3) {
            final String small = ResUtils.getString(mActivity, "anti_page_content_login_small_button_text");
            final Handler handler = new Handler(mActivity.getMainLooper()) {

                @Override
                public void handleMessage(Message msg) {
                    Logger.showLogD("msg.what=" + msg.what);
                    // what == 0 is the timeout. It does the same teardown as the button click
                    // (dismiss, clear the gate, stop the heartbeat, reset mCount, shut event) and
                    // then reports 1002.
                    if (msg.what == 0) {
                        mCountdownHandler = null;
                        temDialog.dismiss();
                        isDialogActive = false;
                        AntiHeartbeat.getInstance().stop();
                        mCount = 11;
                        sendBaseEvent("event_law_addiction_playtimeover_window_shut", "0", createEmptyMessage());
                        callBackRunOnUiThread(1002, "exitGame");
                    } else {
                        // The label reads the shared mCount at handling time, not msg.what, and
                        // drops the seconds suffix once the count is at or below zero.
                        if (mCount <= 0) {
                            agree.setText(small);
                        } else {
                            agree.setText(small + "（" + mCount + "秒）");
                        }
                    }
                }
            };

            Runnable runnable = new Runnable() {

                @Override
                public void run() {
                    // After a button click, the next tick clears isDestroy, forgets the handler if
                    // it is still the current one, and stops without reposting or sending a
                    // message.
                    if (isDestroy) {
                        isDestroy = false;
                        if (mCountdownHandler == handler) {
                            mCountdownHandler = null;
                        }
                        return;
                    }
                    mCount--;
                    // The runnable reposts itself only while time remains, so the tick that
                    // reaches 0 is the last one, and its message triggers the timeout branch.
                    if (mCount > 0) {
                        handler.postDelayed(this, 1000);
                    }
                    Message message = Message.obtain();
                    message.what = mCount;
                    handler.sendMessage(message);
                }
            };
            // Stored so that onDestroy can remove the pending runnable and messages.
            mCountdownHandler = handler;
            // The first tick comes one second after the dialog appears.
            handler.postDelayed(runnable, 1000);
        }
    }

    /**
     * Each button click logs a click event, dismisses the dialog, clears isDialogActive and logs a
     * shut event. Block pages then report 1003 to the host; welcome pages report nothing.
     */
    private void setOnClickListener(final int type, TextView agree, final BaseSdkDialog temDialog) {
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (type) {
                    case 1:
                        //登录拦截弹窗
                        sendBaseEvent("event_law_addiction_intercept_cta_click", "0", createActionMessage("law"));
                        temDialog.dismiss();
                        isDialogActive = false;
                        sendBaseEvent("event_law_addiction_intercept_window_shut", "0", createActionMessage("law"));
                        // The login block page reports 1003 with "switch account", while the age
                        // block pages below report 1003 with "logout".
                        callBackRunOnUiThread(1003, "switch account");
                        break;
                    case 3:
                        //游戏时间时间到了,强制下线
                        sendBaseEvent("event_law_addiction_quit_click", "0", createEmptyMessage());
                        // Manual quit for page 3 repeats the timeout teardown, so the host gets
                        // 1002 either way.
                        temDialog.dismiss();
                        AntiHeartbeat.getInstance().stop();
                        isDialogActive = false;
                        mCount = 11; //恢复倒计时默认值
                        sendBaseEvent("event_law_addiction_playtimeover_window_shut", "0", createEmptyMessage());
                        callBackRunOnUiThread(1002, "exitGame");
                        // Set last so that the still-scheduled countdown tick sees it and stops,
                        // leaving this click as the only exitGame report.
                        isDestroy = true;
                        break;
                    case 4:
                        //游戏内支付弹窗
                        sendBaseEvent("event_law_addiction_window_pay_learned_click", "0", "");
                        temDialog.dismiss();
                        isDialogActive = false;
                        break;
                    case 5:
                        //18岁拦截弹窗
                        sendBaseEvent("event_law_addiction_intercept_cta_click", "0", createActionMessage("18"));
                        temDialog.dismiss();
                        isDialogActive = false;
                        sendBaseEvent("event_law_addiction_intercept_window_shut", "0", createActionMessage("18"));
                        callBackRunOnUiThread(1003, "logout");
                        break;
                    case 6:
                        //16岁拦截弹窗
                        sendBaseEvent("event_law_addiction_intercept_cta_click", "0", createActionMessage("16"));
                        temDialog.dismiss();
                        isDialogActive = false;
                        sendBaseEvent("event_law_addiction_intercept_window_shut", "0", createActionMessage("16"));
                        callBackRunOnUiThread(1003, "logout");
                        break;
                    case 7:
                        //12岁拦截弹窗
                        sendBaseEvent("event_law_addiction_intercept_cta_click", "0", createActionMessage("12"));
                        temDialog.dismiss();
                        isDialogActive = false;
                        sendBaseEvent("event_law_addiction_intercept_window_shut", "0", createActionMessage("12"));
                        callBackRunOnUiThread(1003, "logout");
                        break;
                    case 8:
                        //8岁拦截弹窗
                        sendBaseEvent("event_law_addiction_intercept_cta_click", "0", createActionMessage("8"));
                        temDialog.dismiss();
                        isDialogActive = false;
                        sendBaseEvent("event_law_addiction_intercept_window_shut", "0", createActionMessage("8"));
                        callBackRunOnUiThread(1003, "logout");
                        break;
                    case 9:
                        //登录欢迎弹窗(未成年8岁以下)
                        sendBaseEvent("event_law_addiction_admittance_cta_click", "0", createActionMessage("8"));
                        temDialog.dismiss();
                        isDialogActive = false;
                        sendBaseEvent("event_law_addiction_admittance_window_shut", "0", createActionMessage("8"));
                        break;
                    case 10:
                        //登录欢迎弹窗(未成年8岁到12岁)
                        sendBaseEvent("event_law_addiction_admittance_cta_click", "0", createActionMessage("12"));
                        temDialog.dismiss();
                        isDialogActive = false;
                        sendBaseEvent("event_law_addiction_admittance_window_shut", "0", createActionMessage("12"));
                        break;
                    case 11:
                        //登录欢迎弹窗(未成年12岁到16岁)
                        sendBaseEvent("event_law_addiction_admittance_cta_click", "0", createActionMessage("16"));
                        temDialog.dismiss();
                        isDialogActive = false;
                        sendBaseEvent("event_law_addiction_admittance_window_shut", "0", createActionMessage("16"));
                        break;
                    case 12:
                        //登录欢迎弹窗(未成年16岁到18岁 )
                        sendBaseEvent("event_law_addiction_admittance_cta_click", "0", createActionMessage("18"));
                        temDialog.dismiss();
                        isDialogActive = false;
                        sendBaseEvent("event_law_addiction_admittance_window_shut", "0", createActionMessage("18"));
                        break;
                }
            }
        });
    }

    /**
     * Fills the dialog text for each type. Most pages use HTML policy tips from PolicyUtil; page 4
     * uses two resource strings separated by a blank line. Unlisted types get an empty text.
     */
    private void setDialogContent(final int type, BaseSdkDialog temDialog, TextView agree) {
        SpannableStringBuilder style = new SpannableStringBuilder();
        switch (type) {
            case 1:
                //登录拦截弹窗
                style.append(Html.fromHtml(PolicyUtil.getInstance().getPolicyTips("login_limit_time_0_18")));
                break;
            case 3:
                //游戏时间时间到了,强制下线
                agree.setText(ResUtils.getString(mActivity, "anti_page_content_login_small_button_text"));
                style.append(Html.fromHtml(PolicyUtil.getInstance().getPolicyTips("offline_limit_0_18")));
                break;
            case 4:
                //游戏内支付弹窗
                style.append(ResUtils.getString(mActivity, "anti_page_content_pay_middle_tips_text"));
                style.append("\n");
                style.append("\n");
                style.append(ResUtils.getString(mActivity, "anti_page_content_pay_bottom_tips_text"));
                break;
            case 5:
                //18岁拦截弹窗
                style.append(Html.fromHtml(PolicyUtil.getInstance().getPolicyTips("login_limit_fcm_0_18")));
                break;
            case 6:
                //16岁拦截弹窗
                style.append(Html.fromHtml(PolicyUtil.getInstance().getPolicyTips("login_limit_fcm_0_16")));
                break;
            case 7:
                //12岁拦截弹窗
                style.append(Html.fromHtml(PolicyUtil.getInstance().getPolicyTips("login_limit_fcm_0_12")));
                break;
            case 8:
                //8岁拦截弹窗
                style.append(Html.fromHtml(PolicyUtil.getInstance().getPolicyTips("login_limit_fcm_0_8")));
                break;
            case 9:
                //登录欢迎弹窗(未成年8岁以下)
                style.append(Html.fromHtml(PolicyUtil.getInstance().getPolicyTips("login_limit_0_8")));
                break;
            case 10:
                //登录欢迎弹窗(未成年8岁到12岁)
                style.append(Html.fromHtml(PolicyUtil.getInstance().getPolicyTips("login_limit_8_12")));
                break;
            case 11:
                //登录欢迎弹窗(未成年12岁到16岁)
                style.append(Html.fromHtml(PolicyUtil.getInstance().getPolicyTips("login_limit_12_16")));
                break;
            case 12:
                //登录欢迎弹窗(未成年16岁到18岁 )
                style.append(Html.fromHtml(PolicyUtil.getInstance().getPolicyTips("login_limit_16_18")));
                break;
        }
        // The built text is also logged through GSLogger before it is set.
        TextView content = temDialog.getContentText();
        GSLogger.d("GSAntiAddiction", style.toString());
        content.setText(style);
    }


    /**
     * Stops any page-3 countdown and releases its dialog gate, then always resets the count and
     * destroys the heartbeat.
     */
    public void onDestroy() {
        // Flags are reset only when a countdown was running; a non-countdown blocking dialog
        // leaves isDialogActive untouched.
        if (mCountdownHandler != null) {
            mCountdownHandler.removeCallbacksAndMessages(null);
            mCountdownHandler = null;
            isDialogActive = false;
            isDestroy = false;
        }
        mCount = 11;
        AntiHeartbeat.getInstance().destroy();
    }

    public String getSdkVersion() {
        return "2.17.2";
    }
}
