/*
 * Singleton that dispatches account, role, payment and app-lifecycle commands by name to inherited
 * platform operations. Several commands choose the no-argument or the map overload depending on
 * whether parameters are present, and most others forward params unchanged, even when null. Only
 * selectAccount and hasEvaluateEnable produce a return value; all other names, including unknown
 * ones, yield null.
 */
package com.gs.sdk.plugin.factory;

import com.gs.sdk.plugin.manager.WrapperManager;
import com.gs.sdk.plugin.wrapper.GSWrapperPlatform;
import com.gs.sdk.utils.LogUtils;

import java.util.Map;

public class CommonPlatform extends GSWrapperPlatform implements WrapperManager {


    private volatile static CommonPlatform instance = null;

    public static CommonPlatform getInstance() {
        if (null == instance) {
            synchronized (CommonPlatform.class) {
                if (null == instance) {
                    instance = new CommonPlatform();
                }
            }
        }
        return instance;
    }

    @Override
    public Object invoke(String method, Map<String, String> params) {
        LogUtils.dF("[wrapper] common wrapper invoke, wrapper=CommonPlatform, method=%s, params=%s", method, LogUtils.encryptSensitive(String.valueOf(params)));

        // method must be non-null, since equals is invoked on it. The checks below are independent
        // ifs, so after a non-returning match the later tests still run but cannot match.
        if (method.equals("login")) {
            if (params == null || params.isEmpty()) {
                login();
            }

            if (params != null && !params.isEmpty()) {
                login(params);
            }
        }


        // Matched case-insensitively, unlike the other names, so SELECTACCOUNT also lands here.
        // With null or empty params it returns false without calling the inherited method.
        if (method.equalsIgnoreCase("selectAccount")) {
            if (params == null || params.isEmpty()) {
                return false;
            } else {
                return selectAccount(params);
            }
        }


        if (method.equals("logout")) {
            logout();
        }

        if (method.equals("exitApp")) {
            exitApp();
        }

        if (method.equals("bindAccount")) {
            bindAccount();
        }

        if (method.equals("switchAccount")) {
            switchAccount();
        }

        if (method.equals("openUserCenter")) {
            if (params == null || params.isEmpty()) {
                openUserCenter();
            }

            if (params != null && !params.isEmpty()) {
                openUserCenter(params);
            }
        }

        if (method.equals("openDeleteAccount")) {
            openDeleteAccount();
        }

        // These commands pass params through as given, with no null or empty check, so the
        // inherited methods receive whatever arrived.
        if (method.equals("genCitationCode")) {
            genCitationCode(params);
        }

        if (method.equals("levelUp")) {
            levelUp(params);
        }

        if (method.equals("createRole")) {
            createRole(params);
        }

        if (method.equals("enterGame")) {
            enterGame(params);
        }

        if (method.equals("pay")) {
            pay(params);
        }

        if (method.equals("updateRole")) {
            updateRole(params);
        }


        if (method.equals("queryProductDetails")) {
            queryProductDetails(params);
        }

        if (method.equals("getAccountInfo")) {
            getAccountInfo(params);
        }


        if (method.equals("hasEvaluateEnable")) {
            return hasEvaluateEnable();
        }

        if (method.equals("showEvaluate")) {
            showEvaluate();
        }

        if (method.equals("restartApp")) {
            restartApp();
        }


        return null;
    }

}
