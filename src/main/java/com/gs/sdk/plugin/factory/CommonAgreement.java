/*
 * Lazily created singleton that routes agreement commands, each given as a method name plus string
 * parameters, to the agreement operations it inherits. Only setAgreementDefault and
 * getAgreementState return a value; every other name, known or not, yields null.
 */
package com.gs.sdk.plugin.factory;

import com.gs.sdk.plugin.manager.WrapperManager;
import com.gs.sdk.plugin.wrapper.GSWrapperAgreement;
import com.gs.sdk.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class CommonAgreement extends GSWrapperAgreement implements WrapperManager {


    private volatile static CommonAgreement instance = null;

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see only a fully
     * built instance, and the second check inside the lock stops two threads from each creating
     * one.
     */
    public static CommonAgreement getInstance() {
        if (null == instance) {
            synchronized (CommonAgreement.class) {
                if (null == instance) {
                    instance = new CommonAgreement();
                }
            }
        }
        return instance;
    }

    @Override
    public Object invoke(String method, Map<String, String> params) {
        LogUtils.dF("[wrapper] common wrapper invoke, wrapper=CommonAgreement, method=%s, params=%s", method, LogUtils.encryptSensitive(String.valueOf(params)));

        // method must not be null, because equals is called on it directly.
        if (method.equals("setAgreementDefault")) {
            return setAgreementDefault();
        }

        if (method.equals("getAgreementState")) {
            return getAgreementState();
        }

        if (method.equals("openAgreement")) {

            // Null and empty params both open the default agreement; any entries select the map
            // overload, so exactly one of the two calls runs.
            if (params == null || params.isEmpty()) {
                openAgreement();
            }

            if (params != null && !params.isEmpty()) {
                // Requires a HashMap at runtime; any other Map type throws ClassCastException at
                // this cast.
                openAgreement((HashMap<String, String>) params);
            }
        }

        if (method.equals("showAgreement")) {
            showAgreement();
        }

        if (method.equals("checkOpenAgreement")) {
            checkOpenAgreement();
        }

        return null;
    }

}
