// Stand-in for com.tencent.tauth.UiError of the QQ Connect SDK (open_sdk jar from Tencent, not on
// Maven Central): why a QQ sign-in failed.
package com.tencent.tauth;

public class UiError {

    public int errorCode;

    public String errorMessage;

    public String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }
}
