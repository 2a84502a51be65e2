// Stand-in for com.chuanglan.shanyan_sdk.listener.LoginAuthListener of the ShanYan one-click login
// SDK (an aar from Chuanglan, not on Maven Central): the answer to loginAuth, 1000 with a JSON
// result holding the token meaning success.
package com.chuanglan.shanyan_sdk.listener;

public interface LoginAuthListener {

    void getLoginTokenStatus(int code, String result);
}
