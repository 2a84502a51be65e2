package com.fenletix.supremesdk.listener;

import android.app.Activity;

/**
 * A one-click login provider (ShanYan or Aliyun number auth), reached through OneClickLoginManager.
 */
public interface OneClickLoginHandler {
    void getOneClickToken(Activity activity, OneClickActionCallback callback);

    void openPage(String className);

    void dismissPage();

    void onLoginPageFailed(String message);
}
