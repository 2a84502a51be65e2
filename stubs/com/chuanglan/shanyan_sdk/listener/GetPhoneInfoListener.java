// Stand-in for com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener of the ShanYan one-click
// login SDK (an aar from Chuanglan, not on Maven Central): the answer to getPhoneInfo, 1022 with a
// JSON result (number, protocolName, protocolUrl) meaning success.
package com.chuanglan.shanyan_sdk.listener;

public interface GetPhoneInfoListener {

    void getPhoneInfoStatus(int code, String result);
}
