// Stand-in for com.yoka.vfcode.dialog.VFIResultsListener of the Yoka slider-captcha SDK (an aar,
// not on Maven Central): the answer of the slider dialog.
package com.yoka.vfcode.dialog;

public interface VFIResultsListener {

    /**
     * The slider was solved: the captcha token and the verification to send to the server.
     */
    void onResultsClick(String token, String captchaVerification);

    void onUserCancel();
}
