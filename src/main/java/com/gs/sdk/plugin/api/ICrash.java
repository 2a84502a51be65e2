/*
 * Lets a crash plugin tag its reports with user, tag, custom keys, channel and version, and send
 * log lines and exceptions.
 */
package com.gs.sdk.plugin.api;

import com.gs.sdk.IPlugin;

/**
 * Crash reporting plugin (type 7; several may be loaded).
 */
public interface ICrash extends IPlugin {

    void setUserId(String userId);

    void setTag(String tag);

    void addValue(String key, String value);

    void removeValue(String key);

    void setAppChannel(String appChannel);

    void setAppVersion(String appVersion);

    void printLog(int priority, String tag, String message);

    void reportException(int severity, String type, String markId, String stackTrace);
}
