// Stand-in for com.chuanglan.shanyan_sdk.listener.InitListener of the ShanYan one-click login SDK
// (an aar from Chuanglan, not on Maven Central): the answer to init, 1022 meaning success.
package com.chuanglan.shanyan_sdk.listener;

public interface InitListener {

    void getInitStatus(int code, String result);
}
