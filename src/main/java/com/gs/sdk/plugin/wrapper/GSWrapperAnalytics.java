/*
 * Turns requests from the calling layer into analytics calls and reports the device's tracking
 * identity. getTrackingInfo merges the one-ID map with environment values into a flat JSON string.
 * track dispatches on the "type" parameter: "1" goes to pre-event steps, "2" to guide steps, "0"
 * or "9" to custom events, and anything else is only logged. Every path that sends data ends at
 * the GSAnalytics singleton.
 */
package com.gs.sdk.plugin.wrapper;

import android.text.TextUtils;

import com.gs.sdk.FENLETIX;
import com.gs.sdk.params.PreEventCN;
import com.gs.sdk.params.PreEventHW;
import com.gs.sdk.plugin.GSAnalytics;
import com.gs.sdk.utils.LogUtils;
import com.fenletix.core.util.env.utils.EnvUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenletix.core.util.pack.PackUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * GS AnalyticsWrapper类
 */
public class GSWrapperAnalytics {

    private static final String TRACK_TYPE_CUSTOM = "0";
    private static final String TRACK_TYPE_PRE_EVENT = "1";
    private static final String TRACK_TYPE_GUIDE = "2";
    private static final String TRACK_TYPE_ANALYTICS = "9";


    /**
     * 获取追踪信息
     *
     * @return JSON格式的追踪信息字符串
     */
    public String getTrackingInfo() {
        Map<String, String> oneId = FENLETIX.getInstance().getOneID();
        // Capacity is sized for the one-ID entries plus a few extra keys; the map still grows as
        // needed for the fixed fields added below.
        Map<String, String> result = new HashMap<>(oneId.size() + 5);
        // Only the two known ID keys are copied, under new names; any other one-ID entries are
        // left out.
        for (String key : oneId.keySet()) {
            if ("coneid".equals(key)) {
                result.put("c_oneid", oneId.get(key));
            }
            if ("soneid".equals(key)) {
                result.put("s_oneid", oneId.get(key));
            }
        }
        // s_oneid is always present, as an empty string if missing, while c_oneid appears only
        // when the source map had it.
        if (!result.containsKey("s_oneid")) {
            result.put("s_oneid", "");
        }
        // Missing environment values become empty strings; link_id is read from the env key
        // "sdk_linkid", and channel comes from PackUtils, not the environment.
        result.put("device_id", EnvUtils.getInstance().getStringFromEnv("device_id", ""));
        result.put("cpsid", EnvUtils.getInstance().getStringFromEnv("cpsid", ""));
        result.put("channel", PackUtils.getInstance().getChannelId());
        result.put("os_type", "android");
        result.put("language", EnvUtils.getInstance().getStringFromEnv("language", ""));
        result.put("app_package_name", EnvUtils.getInstance().getStringFromEnv("app_package_name", ""));
        result.put("device_model", EnvUtils.getInstance().getStringFromEnv("device_model", ""));
        result.put("os_version", EnvUtils.getInstance().getStringFromEnv("os_version", ""));
        result.put("app_version", EnvUtils.getInstance().getStringFromEnv("app_version", ""));
        result.put("app_version_code", EnvUtils.getInstance().getStringFromEnv("app_version_code", ""));
        result.put("link_id", EnvUtils.getInstance().getStringFromEnv("sdk_linkid", ""));
        return JSON.toJSONString(result);
    }


    /**
     * 跟踪事件
     */
    public void track(Map<String, String> params) {
        LogUtils.dF("[wrapper] track triggered, params: %s", LogUtils.secureJson(params));
        String type = params.get("type");
        // Without a type, nothing is sent, whatever else the parameters hold.
        if (TextUtils.isEmpty(type)) {
            LogUtils.d("[wrapper] track type missing");
            return;
        }
        String extra = params.get("extra");
        if (type.equalsIgnoreCase(TRACK_TYPE_PRE_EVENT)) {
            processPreEvent(extra);
        }
        else if (type.equalsIgnoreCase(TRACK_TYPE_GUIDE)) {
            processGuide(extra, params);
        }
        else if (type.equalsIgnoreCase(TRACK_TYPE_CUSTOM) || type.equalsIgnoreCase(TRACK_TYPE_ANALYTICS)) {
            String id = params.get("event");
            String eventName = params.get("eventName");
            Map<String, String> map = new HashMap<>();
            // Custom extras are parsed as a JSON object and then converted to a map; with no
            // extra, the event carries only eventName.
            if (!TextUtils.isEmpty(extra)) {
                JSONObject jsonObject = JSON.parseObject(extra);
                map = JSON.parseObject(jsonObject.toJSONString(), Map.class);
            }
            // The eventName parameter overwrites any eventName key from extra, even when it is
            // null.
            map.put("eventName", eventName);
            // The "event" parameter is the event id, and without it the event is dropped after
            // logging.
            if (!TextUtils.isEmpty(id)) {
                GSAnalytics.getInstance().event(id, map);
            } else {
                LogUtils.d("[wrapper] custom track event id missing");
            }
        }
        else {
            LogUtils.dF("[wrapper] unknown track type: %s", type);
        }
    }

    /**
     * 处理预事件打点
     * @param extra 追踪数据的JSON字符串，包含事件标识信息
     */
    private void processPreEvent(String extra) {
        // Empty extra is ignored silently; stepId is required, but stepName may be null.
        if (!TextUtils.isEmpty(extra)) {
            JSONObject jsonObject = JSON.parseObject(extra);
            String stepId = jsonObject.getString("stepId");
            String stepName = jsonObject.getString("stepName");
            if (TextUtils.isEmpty(stepId)) {
                LogUtils.d("[wrapper] pre event stepId is empty");
                return;
            }
            // The step name is recorded in both registries before preEvent fires.
            PreEventCN.getInstance().addValueToMap(stepId, stepName);
            PreEventHW.getInstance().addValueToMap(stepId, stepName);
            GSAnalytics.getInstance().preEvent(stepId);
        }
    }

    /**
     * 处理用户引导事件
     * @param extra 追踪数据的JSON字符串，包含步骤信息
     * @param params 额外的追踪属性
     */
    private void processGuide(String extra, Map<String, String> params) {
        if (!TextUtils.isEmpty(extra)) {
            JSONObject jsonObject = JSON.parseObject(extra);
            String stepId = jsonObject.getString("stepId");
            String stepName = jsonObject.getString("stepName");
            // Unlike pre-events, a missing stepId is not rejected; the step keys simply hold null.
            Map<String, String> guideParams = new HashMap<>();
            guideParams.put("step_id", stepId);
            guideParams.put("step_name", stepName);
            // All raw parameters, including type and extra, are merged in after the step keys, so
            // a parameter named step_id or step_name would overwrite them.
            guideParams.putAll(params);
            GSAnalytics.getInstance().event("PreGameInvite", guideParams);
        }
    }

}
