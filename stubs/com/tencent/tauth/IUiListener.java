// Stand-in for com.tencent.tauth.IUiListener of the QQ Connect SDK (open_sdk jar from Tencent,
// not on Maven Central): the answer to a QQ sign-in.
package com.tencent.tauth;

public interface IUiListener {

    /**
     * Sign-in done; the response is a JSONObject with ret, openid, access_token and expires_in.
     */
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}
