/*
 * Opens web pages in the SDK's web module. openWebView turns a map into a URL, orientation, title
 * and navigation bar type and starts the web screen, while closeWebView finishes the bridge
 * activity through reflection. Results the web module hands back go to the SDK listener as code 63
 * on method_web, through the callback set in the constructor.
 */
package com.gs.sdk.plugin.wrapper;

import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;

import com.gs.sdk.FENLETIX;
import com.gs.sdk.utils.LogUtils;
import com.gs.sdk.utils.ReflectUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.fenletix.web.BridgeActivity;
import com.fenletix.web.GSWebModule;
import com.fenletix.web.IWebCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.StringJoiner;

public class GSWrapperWeb {

    public GSWrapperWeb() {
        GSWebModule.getInstance().setWebCallback(new IWebCallback() {
            @Override
            public void onResult(String result) {
                FENLETIX.getInstance().onSuccessListenerResult(63, "method_web", result);
            }
        });
    }

    /**
     * Appends params as a UTF-8 form-encoded query in the map's order, joined with "&" when the
     * URL already has a "?": "page?a=1" with {x: "a b"} becomes "page?a=1&x=a+b". Null or empty
     * params, and Android versions before N, return the URL unchanged.
     */
    private String buildURLWithParams(String baseURL, Map<String, String> params) {
        String url = baseURL;
        if (params == null || params.isEmpty()) {
            return baseURL;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StringJoiner sj = new StringJoiner("&");
            for (Map.Entry<String, String> entry : params.entrySet()) {
                try {
                    String encodedKey = URLEncoder.encode(entry.getKey(), "UTF-8");
                    String encodedValue = URLEncoder.encode(entry.getValue(), "UTF-8");
                    sj.add(encodedKey + "=" + encodedValue);
                } catch (UnsupportedEncodingException e) {
                    throw new RuntimeException("Encoding not supported", e);
                }
            }
            url = baseURL + (baseURL.contains("?") ? "&" : "?") + sj.toString();
        }
        return url;
    }

    /**
     * "navigationBarType" defaults to "1" and must be numeric, because it goes through
     * Integer.parseInt; only type "2" passes the title. Orientation is portrait only when
     * "orientation" equals "portrait", ignoring case.
     */
    public void openWebView(Map<String, String> data) {
        String type = data.get("navigationBarType");
        String url = data.get("url");
        String title = "";
        GSWebModule.getInstance().setPortrait(
                data.containsKey("orientation") && Objects.requireNonNull(data.get("orientation")).equalsIgnoreCase("portrait")
        );
        if (TextUtils.isEmpty(type)) {
            type = "1";
        }
        if (data.containsKey("title")) {
            title = data.get("title");
        }
        if (data.containsKey("params")) {
            // The "params" entry is a JSON object string. OrderedField together with the
            // LinkedHashMap keeps its key order in the query, and non-string values become text,
            // so 5 becomes "5" and null becomes "".
            Map<String, Object> rawParams = JSON.parseObject(data.get("params"), Feature.OrderedField);
            Map<String, String> tmpParams = null;
            if (rawParams != null) {
                tmpParams = new LinkedHashMap<>();
                for (Map.Entry<String, Object> entry : rawParams.entrySet()) {
                    Object value = entry.getValue();
                    tmpParams.put(entry.getKey(), value == null ? "" : String.valueOf(value));
                }
            }
            url = buildURLWithParams(url, tmpParams);
        }
        GSWebModule.getInstance().setBackColor(Color.WHITE);
        LogUtils.dF("[wrapper] web request url: %s", url);
        if (Objects.equals(type, "2")) {
            GSWebModule.getInstance().startWebWithTitle(
                    FENLETIX.getInstance().getContext(), url, Integer.parseInt(type), title
            );
        } else {
            GSWebModule.getInstance().startWebWithTitle(
                    FENLETIX.getInstance().getContext(), url, Integer.parseInt(type)
            );
        }
    }

    /**
     * Looks up GSActivityUtils.finishActivity by name and calls it with BridgeActivity's class.
     */
    public void closeWebView() {
        ReflectUtils.reflect("com.gs.sdk.utils.GSActivityUtils").method(
                "finishActivity", BridgeActivity.class
        ).get();
    }
}
