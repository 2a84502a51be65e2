/*
 * Each ICrash call just prints its name and arguments; priority and severity print as numbers.
 */
package eventservices;

import com.gs.sdk.plugin.api.ICrash;

/**
 * Stand-in for the crash-reporting service (plugin type 7), which can't be had here: prints each
 * call as "[crash] ...".
 */
public class CrashService extends EventService implements ICrash {

    public CrashService() {
        super("crash");
    }

    @Override public void setUserId(String userId) { print("setUserId", userId); }
    @Override public void setTag(String tag) { print("setTag", tag); }
    @Override public void addValue(String key, String value) { print("addValue", key, value); }
    @Override public void removeValue(String key) { print("removeValue", key); }
    @Override public void setAppChannel(String appChannel) { print("setAppChannel", appChannel); }
    @Override public void setAppVersion(String appVersion) { print("setAppVersion", appVersion); }
    @Override public void printLog(int priority, String tag, String message) { print("printLog", priority, tag, message); }

    @Override
    public void reportException(int severity, String type, String markId, String stackTrace) {
        print("reportException", severity, type, markId, stackTrace);
    }
}
