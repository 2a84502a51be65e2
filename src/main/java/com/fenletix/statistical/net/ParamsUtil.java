/*
 * Loads sdk_params.json from the app's assets into a JSON object and lets subclasses pull nested
 * objects out of it by key. The constructor runs getSDKParams, which reads the file through
 * getAssetParamsConfig, trying the assets root first and then sdk/. A missing or unreadable file
 * leaves an empty object. getAssetObject re-parses one entry's text form.
 */
package com.fenletix.statistical.net;

import android.content.Context;
import android.text.TextUtils;

import com.fenletix.core.util.GSUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * @ClassName: com.fenletix.statistical.net.ParamsUtil
 */
public class ParamsUtil {

    private static final String _CONFIG_PARAMS_FILE = "sdk_params.json";
    private static final String _SDK_CONFIG_DIR = "sdk/";
    protected JSONObject params = new JSONObject();


    public static ParamsUtil getInstance(){
        return SingletonHolder.instance;
    }

    public ParamsUtil(){
        params = getSDKParams();
    }

    public JSONObject getSDKParams(){
        // A null result from reading or parsing is replaced with an empty object, so callers can
        // use params without null checks.
        params = JSON.parseObject(getAssetParamsConfig(GSUtils.getInstance().getApplication(), _CONFIG_PARAMS_FILE),JSONObject.class);
        if(params == null) params = new JSONObject();
        return params;
    }
    protected JSONObject getAssetObject(String key) {
        JSONObject jsonObject = new JSONObject();
        // A missing key or empty text gives an empty object; otherwise the value's string form is
        // parsed, which works for a nested object and for a JSON string alike.
        String str = params.get(key) == null ? "" : String.valueOf(params.get(key));
        if (!TextUtils.isEmpty(str)) {
            jsonObject =  JSON.parseObject( str, JSONObject.class);
        }
        return jsonObject;
    }

    protected String getAssetParamsConfig(Context context, String path) {
        InputStream in = null;
        InputStreamReader streamReader = null;
        BufferedReader reader = null;
        boolean isInnerConfigFile = true;
        String result = null;
        try {
            // The sdk/ fallback runs only when opening the root file throws; if that second open
            // also fails, the outer catch logs it and null is returned.
            try { // 优先使用内置配置文件
                in = context.getAssets().open(path);
            } catch (Exception e) {
                isInnerConfigFile = false;
            }
            if (isInnerConfigFile) {
                streamReader = new InputStreamReader(in, StandardCharsets.UTF_8);
            } else {
                streamReader = new InputStreamReader(context.getAssets().open(_SDK_CONFIG_DIR + path), StandardCharsets.UTF_8);
            }
            reader = new BufferedReader(streamReader);
            String line;
            StringBuilder builder = new StringBuilder();
            // Lines are joined without line breaks, which is harmless for JSON text.
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            result = builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing the reader also closes the stream reader and asset stream beneath it, so the
            // second close does nothing.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
            if (streamReader != null) {
                try {
                    streamReader.close();
                } catch (IOException e) {
                }
            }
        }
        return result;
    }

    private static class SingletonHolder {
        private static final ParamsUtil instance = new ParamsUtil();
    }


}
