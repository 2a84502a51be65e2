/*
 * Loads the SDK configuration from the asset sdk_params.json into a fastjson JSONObject and lets
 * subclasses read nested objects from it by key. The params field initializer calls getSDKParams
 * while each instance is constructed, so a subclass constructor can already read params. Each
 * later getSDKParams call reads the asset again and replaces the field. getAssetParamsConfig
 * separately reads any asset file as text, trying the asset root before the "sdk/" folder.
 */
package com.fenletix.supremesdk.common;

import android.content.Context;
import android.text.TextUtils;

import com.gs.sdk.utils.Utils;
import com.fenletix.core.util.GSUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * <pre>
 *     desc   : 配置工具类，读取配置文件存入到内存
 * </pre>
 */

public class ParamsUtil {
    //sdk配置参数
    protected JSONObject params = getSDKParams();
    private final static String _CONFIG_PARAMS_FILE = "sdk_params.json";
    private final static String _SDK_CONFIG_DIR = "sdk/";

    private static class SingletonHolder {
        private static final ParamsUtil instance = new ParamsUtil();
    }

    public static ParamsUtil getInstance() {
        return ParamsUtil.SingletonHolder.instance;
    }

    /**
     * 获取SDK配置参数
     */
    public JSONObject getSDKParams() {
        // A null parse result is replaced by an empty JSONObject, so params is not left null by
        // this call.
        String assetConfig = Utils.getAssetConfigs(GSUtils.getInstance().getApplication(), _CONFIG_PARAMS_FILE);
        params = JSON.parseObject(assetConfig, JSONObject.class);
        if (params == null) {
            params = new JSONObject();
        }
        return params;
    }

    protected JSONObject getAssetObject(String key) {
        // The stored value, object or string, is turned back into text and parsed again; an absent
        // key or empty text yields an empty JSONObject instead of null.
        String param = params.get(key) == null ? "" : String.valueOf(params.get(key));
        return TextUtils.isEmpty(param) ? new JSONObject() : JSON.parseObject(param, JSONObject.class);
    }

    protected String getAssetParamsConfig(Context context, String fileName) {
        InputStream is = null;
        BufferedReader br = null;
        InputStreamReader isReader = null;
        boolean isDefault = false;
        // The root path is tried first, and the same name is opened under "sdk/" only if that open
        // throws. If the second open also fails, the outer catch returns null.
        try {
            try {
                is = context.getAssets().open(fileName);
                isDefault = true;
            } catch (Exception e) {
                // 根目录下没有则改从 sdk/ 目录读取
            }
            if (isDefault) {
                isReader = new InputStreamReader(is, StandardCharsets.UTF_8);
            } else {
                isReader = new InputStreamReader(context.getAssets().open(ParamsUtil._SDK_CONFIG_DIR + fileName)
                        , StandardCharsets.UTF_8);
            }
            br = new BufferedReader(isReader);
            // Lines are joined without their line breaks.
            StringBuilder sb = new StringBuilder();
            while (true) {
                String line = br.readLine();
                if (line == null) {
                    break;
                }
                sb.append(line);
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                }
            }
            if (isReader != null) {
                try {
                    isReader.close();
                } catch (IOException e) {
                }
            }
        }
    }

}
