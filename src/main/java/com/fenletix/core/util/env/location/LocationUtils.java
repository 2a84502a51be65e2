/*
 * Looks up the client's region by POSTing the common app id, the store channel and a signature
 * over both to the /ip/geo path of the configured host, then hands the response's data string to a
 * LocationCallback. Each getClientIPInfo call reloads the host fields from HostUtils first, so a
 * changed configuration applies to the next request. Every path ends in one callback call:
 * onSuccess only when the body parses and code is 0, and onFailed for an empty host, a missing or
 * non-zero code, a parse error or a transport failure.
 */
package com.fenletix.core.util.env.location;

import android.text.TextUtils;

import com.fenletix.core.util.env.utils.EncryptUtils;
import com.fenletix.core.util.env.utils.callback.LocationCallback;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenletix.core.util.log.GSLogger;
import com.fenletix.core.util.net.HttpConnection;
import com.fenletix.core.util.net.OKCallBack;
import com.fenletix.core.util.pack.HostUtils;
import com.fenletix.core.util.pack.PackUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Singleton that asks the fenleTix host's /ip/geo endpoint for the client's region. The host is
 * re-read on every call.
 */
public class LocationUtils {


    /**
     * Volatile so that a host written by initHost on one thread is visible to a request started on
     * another; both fields stay empty until the first getClientIPInfo call.
     */
    private volatile String gsServerUrl = "";
    private volatile String gsdomainParkedServerUrl = "";

    private static class SingletonHolder {
        private static final LocationUtils INSTANCE = new LocationUtils();
    }

    public static LocationUtils getInstance() {
        return LocationUtils.SingletonHolder.INSTANCE;
    }

    private void initHost() {
        Map<String, Object> hostParams = HostUtils.getInstance().getHostParams("fenleTix");
        GSLogger.coreD("location host loaded, detail=%s", GSLogger.secureHostJson(hostParams));
        // A missing domain or domainParked key becomes an empty string rather than the text null,
        // which lets the empty-host check in getClientIPInfo catch it.
        gsServerUrl = hostParams.get("domain") == null ? "" : String.valueOf(hostParams.get("domain"));
        gsdomainParkedServerUrl = hostParams.get("domainParked") == null ? "" : String.valueOf(hostParams.get("domainParked"));

    }

    public void getClientIPInfo(LocationCallback callback) {
        if (callback == null) {
            GSLogger.coreD("getLocationInfo callback is null");
            return;
        }
        initHost();
        JSONObject params = new JSONObject();
        params.put("appId", PackUtils.getInstance().getCommonAppId());
        params.put("channelId", PackUtils.getInstance().getSDKParams().getString("GS_Store_Channel", ""));
        // The signature covers only appId and channelId, so it is computed before sign is added;
        // the JSON round trip turns the object into a plain Map for EncryptUtils.
        String sign = EncryptUtils.getRequestParamString(JSON.parseObject(params.toJSONString(), Map.class));
        params.put("sign", sign);

        Map<String, String> header = new HashMap<>();
        header.put("coreHost", gsServerUrl);
        header.put("coreSecondHost", gsdomainParkedServerUrl);
        // Checked before any network call; with no primary host the request is never sent, even
        // when domainParked is set.
        if (TextUtils.isEmpty(gsServerUrl)){
            callback.onFailed("区域信息域名链接为空没有设置获取失败，请检查配置参数");
            return;
        }
        GSLogger.coreD("location request url prepared, url=%s", GSLogger.mask(gsServerUrl.concat("/ip/geo")));
        HttpConnection.getInstance().postWithJson(header, gsServerUrl.concat("/ip/geo"), params, new OKCallBack() {
            @Override
            public void onResponse(String tag, String result) {

                GSLogger.coreD("location response success, response=%s", GSLogger.secureJson(result));
                try {

                    JSONObject jsonObject = JSON.parseObject(result);
                    // A body without code counts as failure; data is passed on in its raw string
                    // form.
                    if (jsonObject.containsKey("code") && jsonObject.getIntValue("code") == 0) {

                        callback.onSuccess(jsonObject.getString("data"));

                    } else {
                        callback.onFailed("区域信息获取失败");
                    }

                } catch (Exception e) {
                    GSLogger.coreD("getClientIPInfo failed: %s", e.getMessage());
                    callback.onFailed("区域信息获取失败: " + e.getMessage());
                }
            }

            @Override
            public void onFailure(String tag, String msg) {
                GSLogger.coreD("location request failed: %s", msg);
                callback.onFailed(msg);
            }
        });

    }

}
