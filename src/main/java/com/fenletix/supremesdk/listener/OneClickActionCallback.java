package com.fenletix.supremesdk.listener;

import com.fenletix.supremesdk.model.ThirdModel;

import java.util.Map;

/**
 * What a one-click provider reports back to the one-click page presenter.
 */
public interface OneClickActionCallback {
    void onTokenSuccess(Map<String, String> itemMap);

    void onTokenFailed(int code, String msg);

    void onTokenCancel();

    void jumpToOtherPage(String className);

    void thirdLogin(ThirdModel model);

    void onThirdAuthResult(Map<String, String> tokenMap, ThirdModel model);

    void notifyLogin();
}
