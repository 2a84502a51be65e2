package com.fenletix.supremesdk.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.fenletix.supremesdk.SupremeSdkConfig;
import com.fenletix.supremesdk.SupremeSdkPayParams;
import com.fenletix.supremesdk.common.HttpHelperV2;
import com.fenletix.supremesdk.common.Logger;
import com.fenletix.supremesdk.common.ResUtils;
import com.fenletix.supremesdk.common.SpUtils;
import com.fenletix.supremesdk.listener.OneClickLoginHandler;
import com.fenletix.supremesdk.listener.PackNetCallBack;
import com.fenletix.supremesdk.listener.SupremeCallBack;
import com.fenletix.supremesdk.model.LoginCachesModel;
import com.fenletix.supremesdk.model.ThirdModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * State of the UI SDK: the activity and application, the config, the global callback (with the
 * switch-account mapping), the login and pay values of the flow in progress, the third-party
 * login methods, the privacy flags and the one-click handler.
 */
public class SdkManager {

    /**
     * Login-switch config of the server: {"login":[103,102,...],"register":[103],
     * "privacy":[{"label","url"}]} in "data".
     */
    public static final String LOGIN_CONFIG_ROUTE = "/authen/v2/loginConfig";

    private Activity mActivity;
    private Application mApplication;
    private SupremeSdkConfig mConfig;
    private SupremeCallBack mGlobalCallBack;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<ThirdModel> mLoginThirdModels = new ArrayList<>();
    private LoginCachesModel mLoginCachesModel = new LoginCachesModel();
    /** The order of the pay flow in progress, as the cashier pages show and send it. */
    private SupremeSdkPayParams mPayCachesModel = new SupremeSdkPayParams.Builder().build();
    private OneClickLoginHandler mOneClickLoginHandler;
    private boolean isCallFucWithUI = true;
    private boolean isOpenPageCheckPrivacy = true;
    private boolean isShowFloatWindowSwitchBt = true;
    private boolean isLoginOtherPrivacyCheck = false;
    private boolean isShanYanPrivacyCheck = false;
    /**
     * Set while the login dialog runs for a switch of account: 1000 is then preceded by 1005 and
     * 1002 becomes 1006.
     */
    private boolean isSwitchingAccount = false;

    private final SupremeCallBack mDispatcher = new SupremeCallBack() {
        @Override
        public void onResult(int code, String message) {
            dispatch(code, message);
        }
    };

    private static class Holder {
        private static final SdkManager INSTANCE = new SdkManager();
    }

    public static SdkManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Keeps the context and config, follows the resumed activity, restores the privacy flags and
     * loads the login-switch config (the stored copy first, then the server's).
     */
    public void init(Context context, SupremeSdkConfig config) {
        if (context instanceof Activity) {
            mActivity = (Activity) context;
            ViewManager.getInstance().setActivity(mActivity);
        }
        mApplication = (Application) context.getApplicationContext();
        mConfig = config;
        ResUtils.invokeResource(context);
        ViewManager.getInstance().registerActivityLifecycle(mApplication);
        isLoginOtherPrivacyCheck = SpUtils.getSpBoolean(mApplication, "login_other_privacy", false);
        isShanYanPrivacyCheck = SpUtils.getSpBoolean(mApplication, "shanyan_privacy", false);
        applyLoginConfig(SpUtils.getSpString(mApplication, "login_config_V2", ""));
        requestLoginConfig();
    }

    /**
     * POSTs LOGIN_CONFIG_ROUTE on the login domain; a code-0 answer's data is applied and stored.
     */
    private void requestLoginConfig() {
        try {
            HttpHelperV2.getInstance().postLoginRequest(LOGIN_CONFIG_ROUTE, new HashMap<String, String>(), new PackNetCallBack() {
                @Override
                public void success(JSONObject jsonObject) throws JSONException {
                    if (jsonObject.optInt("code", -1) == 0 && jsonObject.optJSONObject("data") != null) {
                        applyLoginConfig(jsonObject.getJSONObject("data").toString());
                    }
                }

                @Override
                public void failed(int code, String msg) {
                    Logger.showLogD("login config request failed: " + code + " " + msg);
                }
            });
        } catch (Exception | LinkageError e) {
            // No login domain configured (or the HTTP helper could not start): the stored or
            // default switches stay in force.
            Logger.showLogD("login config request not sent: " + e.getMessage());
        }
    }

    /**
     * Applies a v2 login-switch config; empty or broken text changes nothing.
     */
    void applyLoginConfig(String config) {
        if (TextUtils.isEmpty(config)) {
            return;
        }
        try {
            ViewManager.getInstance().parseLoginAndRegisterV2Config(new JSONObject(config));
        } catch (JSONException e) {
            Logger.showLogD("login config not applied: " + e.getMessage());
        }
    }

    /**
     * The SDK activity, or the resumed one when it has gone.
     */
    public Activity getActivity() {
        if (isUsable(mActivity)) {
            return mActivity;
        }
        Activity resumed = ViewManager.getInstance().getActivity();
        if (isUsable(resumed)) {
            mActivity = resumed;
        }
        return mActivity != null ? mActivity : resumed;
    }

    private static boolean isUsable(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public Application getApplication() {
        return mApplication;
    }

    /**
     * An empty config until init, so early readers get "" values.
     */
    public SupremeSdkConfig getConfig() {
        if (mConfig == null) {
            mConfig = new SupremeSdkConfig.Builder().build();
        }
        return mConfig;
    }

    public ViewManager getViewManager() {
        return ViewManager.getInstance();
    }

    public List<ThirdModel> getLoginThirdModels() {
        return mLoginThirdModels;
    }

    /**
     * Adds a third-party login method, replacing one of the same company, and applies the stored
     * login config again so the new method gets its place and switch.
     */
    public void addLoginThirdModel(ThirdModel model) {
        for (int i = mLoginThirdModels.size() - 1; i >= 0; i--) {
            if (TextUtils.equals(mLoginThirdModels.get(i).getCompanyId(), model.getCompanyId())) {
                mLoginThirdModels.remove(i);
            }
        }
        mLoginThirdModels.add(model);
        applyLoginConfig(SpUtils.getSpString(mApplication, "login_config_V2", ""));
    }

    public LoginCachesModel getLoginCachesModel() {
        return mLoginCachesModel;
    }

    public SupremeSdkPayParams getPayCachesModel() {
        return mPayCachesModel;
    }

    public void setPayCachesModel(SupremeSdkPayParams payCachesModel) {
        mPayCachesModel = payCachesModel == null ? new SupremeSdkPayParams.Builder().build() : payCachesModel;
    }

    // ==================== callback ====================

    public void setGlobalCallBack(SupremeCallBack callBack) {
        mGlobalCallBack = callBack;
    }

    /**
     * Null until a callback is registered; otherwise it forwards to the registered one.
     */
    public SupremeCallBack getGlobalCallBack() {
        return mGlobalCallBack == null ? null : mDispatcher;
    }

    public void callBackRunOnUiThread(final int code, final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dispatch(code, message);
            }
        });
    }

    public void setSwitchingAccount(boolean switching) {
        isSwitchingAccount = switching;
    }

    private void dispatch(int code, String message) {
        SupremeCallBack callBack = mGlobalCallBack;
        if (callBack == null) {
            return;
        }
        if (isSwitchingAccount && code == 1000) {
            isSwitchingAccount = false;
            callBack.onResult(1005, "切换账号成功");
        } else if (isSwitchingAccount && code == 1002) {
            isSwitchingAccount = false;
            code = 1006;
        }
        callBack.onResult(code, message);
    }

    /**
     * Runs at once on the main thread, otherwise posts to it.
     */
    public void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mMainHandler.post(runnable);
        }
    }

    // ==================== flags ====================

    public boolean isCallFucWithUI() {
        return isCallFucWithUI;
    }

    public void setCallFucWithUI(boolean callFucWithUI) {
        isCallFucWithUI = callFucWithUI;
    }

    public boolean isOpenPageCheckPrivacy() {
        return isOpenPageCheckPrivacy;
    }

    public void setOpenPageCheckPrivacy(boolean openPageCheckPrivacy) {
        isOpenPageCheckPrivacy = openPageCheckPrivacy;
    }

    public boolean isShowFloatWindowSwitchBt() {
        return isShowFloatWindowSwitchBt;
    }

    public void setShowFloatWindowSwitchBt(boolean showFloatWindowSwitchBt) {
        isShowFloatWindowSwitchBt = showFloatWindowSwitchBt;
    }

    public boolean isLoginOtherPrivacyCheck() {
        return isLoginOtherPrivacyCheck;
    }

    public void setLoginOtherPrivacyCheck(boolean loginOtherPrivacyCheck) {
        isLoginOtherPrivacyCheck = loginOtherPrivacyCheck;
    }

    public boolean isShanYanPrivacyCheck() {
        return isShanYanPrivacyCheck;
    }

    public void setShanYanPrivacyCheck(boolean shanYanPrivacyCheck) {
        isShanYanPrivacyCheck = shanYanPrivacyCheck;
    }

    public OneClickLoginHandler getOneClickLoginHandler() {
        return mOneClickLoginHandler;
    }

    public void setOneClickLoginHandler(OneClickLoginHandler oneClickLoginHandler) {
        mOneClickLoginHandler = oneClickLoginHandler;
    }

    // ==================== messages ====================

    /**
     * Shows the text in the open SDK dialog (verify before login before pay), or over the
     * activity content when none is open.
     */
    public void showToast(final Activity activity, final String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FrameLayout root = getToastRoot(activity);
                if (root != null) {
                    ToastManager.getInstance().showToast(root, message);
                }
            }
        });
    }

    private FrameLayout getToastRoot(Activity activity) {
        DialogManager dialogs = DialogManager.getInstance();
        if (dialogs.getSupremeVerifyDialog() != null && dialogs.getSupremeVerifyDialog().isShowing()) {
            return dialogs.getSupremeVerifyDialog().getViewRoot();
        }
        if (dialogs.getSupremeLoginDialog() != null && dialogs.getSupremeLoginDialog().isShowing()) {
            return dialogs.getSupremeLoginDialog().getViewRoot();
        }
        if (dialogs.getSupremePayDialog() != null && dialogs.getSupremePayDialog().isShowing()) {
            return dialogs.getSupremePayDialog().getViewRoot();
        }
        Activity host = activity != null ? activity : getActivity();
        return host == null ? null : host.findViewById(android.R.id.content);
    }

    /**
     * Login failed after the SDK had finished its part (the game-side check, or a failure the SDK
     * reported itself): ends any loading and tells the user, unless the user closed the dialog
     * (111) or the login dialog is still open to show it.
     */
    public void showLoginFailed(final int code, final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogManager.getInstance().dismissSupremeDialog();
                if (code == 111 || DialogManager.getInstance().isSupremeDialogShowing()) {
                    return;
                }
                showToast(getActivity(), TextUtils.isEmpty(msg) ? "登录失败" : msg);
            }
        });
    }
}
