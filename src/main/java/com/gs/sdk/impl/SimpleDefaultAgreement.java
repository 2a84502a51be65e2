package com.gs.sdk.impl;

import com.gs.sdk.FENLETIX;
import com.gs.sdk.plugin.api.IAgreement;
import com.gs.sdk.utils.LogUtils;

/**
 * Fallback agreement component, used when no agreement plugin is configured. There is no
 * agreement to accept, so openAgreement reports code 29 ("no agreement needed") on
 * method_agreement, which lets SDK init go on, and the state counts as accepted. Load, show and
 * reset are only logged.
 */
public class SimpleDefaultAgreement implements IAgreement {

    @Override
    public void loadAgreement() {
        LogUtils.call("loadAgreement");
    }

    @Override
    public void openAgreement() {
        FENLETIX.getInstance().onSuccessListenerResult(29, "method_agreement", "不需要授权隐私协议");
    }

    /**
     * Only logged: a method_agreement result here would start SDK init again.
     */
    @Override
    public void showAgreement() {
        LogUtils.call("showAgreement");
    }

    @Override
    public void setAgreementToDefault() {
        LogUtils.call("setAgreementToDefault");
    }

    @Override
    public boolean getAgreementState() {
        return true;
    }

    @Override
    public void delayInitSDK() {

    }

    /**
     * Returns true for every name, including null.
     */
    @Override
    public boolean isSupportMethod(String methodName) {
        return true;
    }
}
