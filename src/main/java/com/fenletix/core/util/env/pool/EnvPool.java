/*
 * Keeps a process-wide map of environment values that callers fill from JSON or from single pairs,
 * and read back as strings, ints or a JSON view. Every public method is synchronized on the
 * singleton. The backing ConcurrentHashMap holds no null values, so a key that is present always
 * has a value to return.
 */
package com.fenletix.core.util.env.pool;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import java.util.concurrent.ConcurrentHashMap;

public class EnvPool {

    private static class SingletonHolder {
        private static final EnvPool INSTANCE = new EnvPool();
    }

    public static EnvPool getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private EnvPool() {
        mEnvInfo = new ConcurrentHashMap<>();
    }

    private final ConcurrentHashMap<String, Object> mEnvInfo;

    public synchronized JSONObject getAllEnvInfo() {
        return new JSONObject(this.mEnvInfo);
    }

    public synchronized String getStringEnv(String key, String defValue) {
        if(this.mEnvInfo.containsKey(key)) {
            // Any stored type is turned into text, so an Integer 5 comes back as "5".
            return String.valueOf(this.mEnvInfo.get(key));
        }
        return defValue;
    }

    public synchronized int getIntEnv(String key, int defValue) {
        if(this.mEnvInfo.containsKey(key)) {
            Object valueObj = this.mEnvInfo.get(key);
            // Only numeric values count here: a stored string "5" yields defValue, and a Double
            // 2.9 is truncated to 2.
            if(valueObj instanceof Number) {
                return ((Number)valueObj).intValue();
            }
            return defValue;
        }
        return defValue;
    }

    public synchronized void setEnvInfo(JSONObject envInfo) {
        if (envInfo != null) {
            this.putAll(this.mEnvInfo, envInfo);
        }
    }

    public synchronized void setEnvInfo(String env, String value) {
        // An empty or null key or value is ignored rather than stored, so this setter cannot clear
        // an entry.
        if (!TextUtils.isEmpty(env) && !TextUtils.isEmpty(value)) {
            this.mEnvInfo.put(env, value);
        }
    }

    /**
     * ConcurrentHashMap rejects null values, so null values in map2 are skipped.
     */
    synchronized Object putAll(ConcurrentHashMap<String, Object> map1, JSONObject map2) {
        if (map1 == null) {
            return map2;
        } else if (map2 == null) {
            return map1;
        }

        for (String key : map2.keySet()) {
            Object value = map2.get(key);
            if (value != null) {
                map1.put(key, value);
            }
        }
        return map1;
    }
}
