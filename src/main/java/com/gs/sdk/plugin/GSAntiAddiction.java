/*
 * Entry point to an anti-addiction plugin, which PluginFactory loads as plugin type 18 in init and
 * starts at once. Every call goes through isPluginInitialized, which logs and returns false when
 * no plugin was loaded. Without a plugin, the two update calls report success to FENLETIX so the
 * login flow still continues, and the other calls do nothing.
 */
package com.gs.sdk.plugin;

import com.gs.sdk.FENLETIX;
import com.gs.sdk.plugin.api.IAntiAddiction;
import com.gs.sdk.utils.LogUtils;

/**
 *  防沉迷入口
 */
public class GSAntiAddiction {
    private volatile static GSAntiAddiction instance = null;
    private IAntiAddiction antiAddiction;

    /**
     * The whole null check runs under the class lock, so concurrent first calls create only one
     * instance.
     */
    public static GSAntiAddiction getInstance() {
        synchronized (GSAntiAddiction.class){
            if (instance == null) {
                instance = new GSAntiAddiction();
            }
        }


        return instance;
    }

    public void init() {
        // init and initAntiAddiction run in this order, so the plugin starts as soon as it is
        // loaded.
        antiAddiction =(IAntiAddiction) PluginFactory.getInstance().initPlugin(18);
        initAntiAddiction();
    }
    public void initAntiAddiction() {
        if (isPluginInitialized()) {
            antiAddiction.initAntiAddiction();
        }
    }

    /**
     * With no plugin, a result code of 0 is sent for "method_login", with the input string s
     * passed through.
     */
    public void updateAntiAddiction(String s) {
        if (isPluginInitialized()) {
            antiAddiction.updateAntiAddiction(s);
        }else {
            FENLETIX.getInstance().onSuccessListenerResult(0, "method_login", s);
        }
    }

    /**
     * Calls the same plugin method as updateAntiAddiction and uses the same fallback when no
     * plugin is loaded.
     */
    public void updateGroupAntiAddiction(String s) {
        if (isPluginInitialized()) {
            antiAddiction.updateAntiAddiction(s);
        }else {
            FENLETIX.getInstance().onSuccessListenerResult(0, "method_login", s);
        }
    }

    public void stopAntiAddiction(){
        if (isPluginInitialized()) {
            // The user id comes from FENLETIX's stored result at the time of the call.
            antiAddiction.stopAntiAddiction( FENLETIX.getInstance().getUtResult().getUserId() );
        }
    }

    public boolean isPluginInitialized() {
        if (antiAddiction == null) {
            LogUtils.d("[antiaddiction] anti-addiction feature not implemented, please check SDK platform config");
            return false;
        }

        return true;
    }

    /**
     * 实名制-支付限制
     */
    public void callPayAddiction(String milliPrice) {
        // The price string is passed to the plugin unchanged, and nothing happens when no plugin
        // is loaded.
        if (isPluginInitialized()) {
            antiAddiction.payAntiAddiction(milliPrice);
        }
    }



}
