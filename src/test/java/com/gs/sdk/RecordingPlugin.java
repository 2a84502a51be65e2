/*
 * Implements both the analytics and the crash plugin interfaces so tests can see which plugin
 * calls the SDK made. Every callback turns its name and some of its arguments into one
 * space-separated line and appends it to the static CALLS list. Tests load the class by name,
 * either through the plugins XML or through addPlugin. They then clear CALLS and check its entries
 * by exact text or by prefix. isSupportMethod answers true for any method name.
 */
package com.gs.sdk;

import com.gs.sdk.plugin.api.IAnalytics;
import com.gs.sdk.plugin.api.ICrash;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** An analytics and crash plugin for the tests: it writes down each call it gets. */
public class RecordingPlugin implements IAnalytics, ICrash {

    /**
     * Static and shared by every instance and every test in the process, so a test must clear it
     * before the calls it checks. The copy-on-write list lets SDK threads append while a test
     * reads it or copies it.
     */
    public static final List<String> CALLS = new CopyOnWriteArrayList<>();

    /**
     * Joins the parts with single spaces and no leading space, and a null part is appended as
     * "null". For example ("printLog", 4, "game", "boss fight") gives "printLog 4 game boss
     * fight", so a value that contains spaces can't be split back out of the line.
     */
    private static void record(Object... parts) {
        StringBuilder call = new StringBuilder();
        for (Object part : parts) {
            call.append(call.length() == 0 ? "" : " ").append(part);
        }
        CALLS.add(call.toString());
    }

    @Override public void event(String event, String value) { record("event", event, value); }
    @Override public void login() { record("login"); }
    @Override public void login(String userId) { record("login", userId); }
    @Override public void logout() { record("logout"); }
    @Override public void logout(String userId) { record("logout", userId); }
    @Override public void exitGame() { record("exitGame"); }
    @Override public void create() { record("create"); }
    @Override public void create(String serverId) { record("create", serverId); }
    @Override public void levelUp(String level) { record("levelUp", level); }
    @Override public void levelUp(String level, String serverId) { record("levelUp", level, serverId); }
    /**
     * The pay callbacks keep only their first argument, so tests can tell pay calls apart only by
     * name and that value.
     */
    @Override public void payStart(String p, String n, String o, String s) { record("payStart", p); }
    @Override public void payStart(String p, String n, String o, String s, String t) { record("payStart", p); }
    @Override public void payFailed(String p, String n, String o, String s) { record("payFailed", p); }
    @Override public void payFailed(String p, String n, String o, String s, String t) { record("payFailed", p); }
    @Override public void payComplete(String p, String n, String o, String s) { record("payComplete", p); }
    @Override public void payComplete(String p, String n, String o, String s, String t) { record("payComplete", p); }
    @Override public void requestEvent() { record("requestEvent"); }
    @Override public void preEvent(String stepId) { record("preEvent", stepId); }
    @Override public void setUserId(String userId) { record("setUserId", userId); }
    @Override public void setTag(String tag) { record("setTag", tag); }
    @Override public void addValue(String key, String value) { record("addValue", key, value); }
    @Override public void removeValue(String key) { record("removeValue", key); }
    @Override public void setAppChannel(String appChannel) { record("setAppChannel", appChannel); }
    @Override public void setAppVersion(String appVersion) { record("setAppVersion", appVersion); }
    @Override public void printLog(int priority, String tag, String message) { record("printLog", priority, tag, message); }
    /**
     * Only severity and type are kept; markId and stackTrace are not recorded.
     */
    @Override public void reportException(int severity, String type, String markId, String stackTrace) { record("reportException", severity, type); }
    @Override public void delayInitSDK() { record("delayInitSDK"); }
    @Override public boolean isSupportMethod(String methodName) { return true; }
}
