package com.gs.sdk.plugin.wrapper;

import com.gs.sdk.FENLETIX;
import com.gs.sdk.plugin.GSAgreement;
import com.gs.sdk.utils.LogUtils;

import java.util.HashMap;

/**
 * Agreement wrapper (modules "agreement" and "privacy"): forwards the game's agreement calls to
 * GSAgreement. Results of opening the agreement come back as method_agreement.
 */
public class GSWrapperAgreement {

    /**
     * 重置协议状态
     *
     * @return the agreement state after the reset
     */
    public boolean setAgreementDefault() {
        GSAgreement.getInstance().setAgreementToDefault();
        return GSAgreement.getInstance().getAgreementState();
    }

    /**
     * 获取协议状态，true 表示已同意
     */
    public boolean getAgreementState() {
        return GSAgreement.getInstance().getAgreementState();
    }

    /**
     * 打开隐私协议
     */
    public void openAgreement() {
        GSAgreement.getInstance().openAgreement();
    }

    /**
     * 打开指定类型的协议页面
     * params: type — 1 user, 2 privacy, 3 child, 4 third party, 5 and up the custom agreements.
     * Without a numeric type the agreement itself is opened.
     */
    public void openAgreement(HashMap<String, String> params) {
        int type;
        try {
            type = Integer.parseInt(String.valueOf(params.get("type")).trim());
        } catch (NumberFormatException e) {
            LogUtils.dF("[wrapper] openAgreement without a valid type: %s", params.get("type"));
            openAgreement();
            return;
        }
        GSAgreement.getInstance().openAgreementType(type);
    }

    /**
     * 展示协议内容
     */
    public void showAgreement() {
        GSAgreement.getInstance().showAgreement();
    }

    /**
     * 未同意时打开隐私协议；已同意时直接回调 29（无需再次授权）
     */
    public void checkOpenAgreement() {
        if (GSAgreement.getInstance().getAgreementState()) {
            FENLETIX.getInstance().onSuccessListenerResult(29, "method_agreement", "不需要授权隐私协议");
        } else {
            GSAgreement.getInstance().openAgreement();
        }
    }
}
