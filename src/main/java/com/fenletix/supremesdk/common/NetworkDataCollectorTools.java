package com.fenletix.supremesdk.common;

import com.alibaba.fastjson.JSON;
import com.fenletix.core.util.net.interceptor.NetworkRequestInfo;
import com.fenletix.core.util.net.interceptor.ProbeCallback;
import com.fenletix.supremesdk.manager.SdkManager;

/**
 * Receives the timing record of each login / pay call made by HttpHelperV2 and hands it, as JSON,
 * to the global callback with code 5000 (the adapter reports it as a network event).
 */
public class NetworkDataCollectorTools implements ProbeCallback {

    private static class Holder {
        private static final NetworkDataCollectorTools INSTANCE = new NetworkDataCollectorTools();
    }

    public static NetworkDataCollectorTools getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    public void onDataCollected(NetworkRequestInfo info) {
        try {
            SdkManager.getInstance().callBackRunOnUiThread(5000, JSON.toJSONString(info));
        } catch (Exception e) {
            Logger.showLogD("network data collect failed: " + e.getMessage());
        }
    }
}
