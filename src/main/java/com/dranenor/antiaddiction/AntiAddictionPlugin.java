package com.dranenor.antiaddiction;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gs.sdk.ActivityCallbackAdapter;
import com.gs.sdk.FENLETIX;
import com.gs.sdk.FENLETIXEnvironmentMode;
import com.gs.sdk.plugin.GSUser;
import com.gs.sdk.plugin.api.IAntiAddiction;

/**
 * Anti-addiction plugin (type 18 in sdk_plugins.xml) that drives AntiManager. The game's login
 * answer is held back until AntiManager's check reports 1000, then passed on as the method_login
 * success. 1002 (play time used up) ends the game through the method_exit success, as the exit
 * path of the user plugin does; 1003 (login refused) logs the player out through the user
 * plugin. A refused order whose code is 4000 + pay type shows the pay limit page. The game's
 * resume, pause and destroy reach AntiManager through an activity callback.
 */
public class AntiAddictionPlugin implements IAntiAddiction {

    /** Order refused for a minor: code PAY_LIMIT_CODE + AntiManager's pay type (1-4). */
    private static final int PAY_LIMIT_CODE = 4000;

    private boolean mInited = false;
    /** The login answer waiting for the check's 1000; null once it has been passed on. */
    private String mLoginResult;

    private final ActivityCallbackAdapter mActivityCallback = new ActivityCallbackAdapter() {
        @Override
        public void onResume() {
            AntiManager.getInstance().onResume();
        }

        @Override
        public void onPause() {
            AntiManager.getInstance().onPause();
            // Reports the play time up to the pause; the time in the background is not counted.
            if (AntiHeartbeat.getInstance().isRunning) {
                AntiHeartbeat.getInstance().heartbeat();
            }
        }

        @Override
        public void onDestroy() {
            AntiManager.getInstance().onDestroy();
        }
    };

    /**
     * Runs on the main thread during the SDK's init. Without a game activity the plugin stays off
     * and logins pass unchecked.
     */
    @Override
    public void initAntiAddiction() {
        FENLETIX sdk = FENLETIX.getInstance();
        Activity activity = sdk.getContext();
        if (activity == null) {
            Logger.showLogI("anti not started: no activity");
            return;
        }
        JSONObject host = HostUtil.getInstance().getHostParams("antiAddictionSdk");
        AntiConfig config = new AntiConfig(sdk.getCommonAppId(), sdk.getCurrChannel(), sdk.getAppKey(),
                host.getString("antiAddictionDomain"),
                sdk.getEnvironmentMode() == FENLETIXEnvironmentMode.PRODUCTION);
        AntiManager.getInstance().init(activity, config, new AntiCallBack() {
            @Override
            public void onResult(int code, String msg) {
                onAntiResult(code, msg);
            }
        });
        sdk.setActivityCallback(mActivityCallback);
        mInited = true;
    }

    @Override
    public void updateAntiAddiction(String loginResult) {
        if (!mInited) {
            FENLETIX.getInstance().onSuccessListenerResult(0, "method_login", loginResult);
            return;
        }
        mLoginResult = loginResult;
        AntiManager.getInstance().sendLoginMessage(loginResult);
    }

    @Override
    public void stopAntiAddiction(String userId) {
        if (mInited) {
            AntiManager.getInstance().stopAnti(userId);
        }
    }

    /**
     * error is the refused order's server code (mainland) or its whole answer {"code",...}.
     */
    @Override
    public void payAntiAddiction(String error) {
        final int payType = payLimitType(error);
        if (!mInited || payType == 0) {
            return;
        }
        FENLETIX.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                AntiManager.getInstance().sendPayNewMessage(payType);
            }
        });
    }

    private void onAntiResult(int code, String msg) {
        Logger.showLogI("anti result: " + code + " " + msg);
        switch (code) {
            case 1000:
                // One login answer gives one method_login, whatever AntiManager reports.
                if (mLoginResult != null) {
                    String loginResult = mLoginResult;
                    mLoginResult = null;
                    FENLETIX.getInstance().onSuccessListenerResult(0, "method_login", loginResult);
                }
                break;
            case 1002:
                FENLETIX.getInstance().onSuccessListenerResult(8, "method_exit", "游戏时间已到，退出游戏");
                break;
            case 1003:
                mLoginResult = null;
                GSUser.getInstance().logout();
                break;
            default:
                break;
        }
    }

    /**
     * The pay type (1-4) of a pay limit refusal, or 0 for any other error.
     */
    private static int payLimitType(String error) {
        if (error == null) {
            return 0;
        }
        int code;
        try {
            code = Integer.parseInt(error.trim());
        } catch (NumberFormatException e) {
            try {
                code = JSON.parseObject(error).getIntValue("code");
            } catch (RuntimeException e1) {
                return 0;
            }
        }
        return code > PAY_LIMIT_CODE && code <= PAY_LIMIT_CODE + 4 ? code - PAY_LIMIT_CODE : 0;
    }
}
