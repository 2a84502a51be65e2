/*
 * Stores SDK parameters as a string-to-string map with typed getters. Every getter goes through
 * getObject, which returns the caller's default for an absent key but null for a key present with
 * an empty value; each typed getter then maps that null to 0, 0.0f, 0L, false or "".
 */
package com.fenletix.core.util.dev;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * SDK 通用参数解析类
 */
public class SDKParams {
    /**
     * put stores values as given, so a repeated key overwrites the earlier value and null values
     * are allowed.
     */
    private final Map<String, String> configs = new HashMap<String, String>();

    public SDKParams() {
    }

    /**
     * Copies every entry of the given map; a null map leaves the params empty.
     */
    public SDKParams(Map<String, String> value) {
        this();
        if (value != null) {
            for (String key : value.keySet()) {
                put(key, value.get(key));
            }
        }
    }

    public void put(String key, String value) {
        this.configs.put(key, value);
    }

    public boolean contains(String key) {
        return this.configs.containsKey(key);
    }

    /**
     * A key holding "" or null yields null, not defaultValue. For example, {"a": ""} gives null
     * for "a", and an absent "b" gives the default.
     */
    public Object getObject(String key, Object defaultValue) {
        if (this.configs.containsKey(key)) {
            return TextUtils.isEmpty(this.configs.get(key)) ? null : this.configs.get(key);
        }

        return defaultValue;
    }

    public String getString(String key, String defaultValue) {
        Object object = getObject(key, defaultValue);
        return object == null ? "" : String.valueOf(object);
    }

    public int getInt(String key, int defaultValue) {
        Object object = getObject(key, Integer.valueOf(defaultValue));
        // Present but empty gives 0 even with default 5. A non-numeric value such as "abc" makes
        // parseInt throw NumberFormatException; the float and long getters behave the same way.
        return object == null ? 0 : Integer.parseInt(String.valueOf(object));
    }

    public Float getFloat(String key, float defaultValue) {
        Object object = getObject(key, Float.valueOf(defaultValue));
        return object == null ? 0.0f : Float.parseFloat(String.valueOf(object));
    }

    public Long getLong(String key, long defaultValue) {
        Object object = getObject(key, Long.valueOf(defaultValue));
        return object == null ? 0L : Long.parseLong(String.valueOf(object));
    }

    public Boolean getBoolean(String key, boolean defaultValue) {
        Object object = getObject(key, Boolean.valueOf(defaultValue));
        // parseBoolean accepts only "true", in any case, so stored values like "1" or "yes" read
        // as false.
        return object != null && Boolean.parseBoolean(String.valueOf(object));
    }

    public Set<String> keyset() {
        if (configs == null) {
            return new HashSet<String>();
        }
        // Returns the map's live key view, so removing keys from it removes entries.
        return configs.keySet();
    }

    @Override
    public String toString() {
        if (this.configs == null || this.configs.isEmpty()) {
            return "";
        }
        // An empty map gives "" rather than "{}"; otherwise fastjson serialises the whole map.
        return JSON.toJSONString(configs);
    }
}
