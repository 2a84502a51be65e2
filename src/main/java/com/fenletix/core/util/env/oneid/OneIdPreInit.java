/*
 * Sends one pre-initialization event that tags a one-id with app, channel, cps id and environment
 * fields to the analytics host. Each call to reportPreEvent first reloads the primary and parked
 * domains from the host configuration, then builds a one-element JSON array and posts it
 * asynchronously. The outcome is only logged. The singleton keeps the two domains as shared state
 * between those steps.
 */
package com.fenletix.core.util.env.oneid;

import android.content.Context;
import android.text.TextUtils;

import com.fenletix.core.util.env.utils.EnvUtils;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenletix.core.util.log.GSLogger;
import com.fenletix.core.util.net.HttpConnection;
import com.fenletix.core.util.net.OKCallBack;
import com.fenletix.core.util.pack.HostUtils;
import com.fenletix.core.util.pack.PackUtils;

import java.util.HashMap;
import java.util.Map;

public class OneIdPreInit {

    /**
     * Both domains default to the empty string and are overwritten by initHost on every report, so
     * a change in host configuration takes effect on the next call.
     */
    private volatile String coreDomain = "";
    private volatile String coreDomainParked = "";

    public static OneIdPreInit getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static final OneIdPreInit instance = new OneIdPreInit();
    }

    private OneIdPreInit() {

    }

    private void initHost() {
        Map<String, Object> hostsMap = HostUtils.getInstance().getHostParams("analyticsTalking");

        this.coreDomain = hostsMap.get("coreDomain") == null ? "" : String.valueOf(hostsMap.get("coreDomain"));

        this.coreDomainParked = hostsMap.get("coreDomainParked") != null ? String.valueOf(hostsMap.get("coreDomainParked")) : "";
    }

    protected void reportPreEvent(Context context, String oneId) {
        this.initHost();
        JSONObject dataObject = new JSONObject();
        String appId = PackUtils.getInstance().getCommonAppId();
        dataObject.put("c_oneid", oneId);
        dataObject.put("app_id", appId);
        dataObject.put("sdk_version", "2.30.0");
        dataObject.put("app_package_name", EnvUtils.getInstance().getStringFromEnv("app_package_name", ""));
        // The log below shows only whether the cps id is empty, while the value itself goes into
        // the payload.
        String cpsId = EnvUtils.getInstance().getCurrentCpsID(context);
        dataObject.put("cpsid", cpsId);
        dataObject.put("channel", PackUtils.getInstance().getChannelId());
        dataObject.put("os_type", EnvUtils.getInstance().getStringFromEnv("os_type", ""));
        dataObject.put("app_version", EnvUtils.getInstance().getStringFromEnv("app_version", ""));
        dataObject.put("app_version_code", EnvUtils.getInstance().getStringFromEnv("app_version_code", ""));
        dataObject.put("$event_id", "111");
        dataObject.put("$start_time", System.currentTimeMillis());

        JSONArray items = new JSONArray();
        items.add(dataObject);

        Map<String, String> extraHeader = new HashMap<>();

        // Both headers are set even when a domain is empty.
        extraHeader.put("coreHost", this.coreDomain);
        extraHeader.put("coreSecondHost", this.coreDomainParked);

        // The post needs a primary domain that begins with http. An empty domain, or one without
        // that prefix, skips the send and logs the reason, and the parked domain alone never
        // triggers it.
        if (!TextUtils.isEmpty(this.coreDomain) && this.coreDomain.startsWith("http")) {

            // For domain D and app id A the endpoint is D/android/A, so an empty app id yields a
            // path ending in a slash.
            String url = this.coreDomain + "/android/" + appId;

            GSLogger.coreD("[fingerprint] start, appId=%s, channel=%s, cpsId=%s", appId, PackUtils.getInstance().getChannelId(), TextUtils.isEmpty(cpsId) ? "empty" : "ready");
            GSLogger.coreD("[fingerprint] params=%s", GSLogger.secureJson(items));

            // Neither callback retries or stores the result, and a failure is only logged with its
            // error text.
            HttpConnection.getInstance().postWithJson(extraHeader, url, items, new OKCallBack() {
                @Override
                public void onResponse(String url0, String res) {
                    GSLogger.coreD("[fingerprint] success");
                }

                @Override
                public void onFailure(String url0, String err) {
                    GSLogger.coreD("[fingerprint] failed, reason=%s", err);
                }
            });
        } else {
            GSLogger.coreD("[fingerprint] skipped, reason=empty_domain");
        }
    }
}
