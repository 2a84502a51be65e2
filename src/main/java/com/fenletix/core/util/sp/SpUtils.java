/*
 * Caches SharedPreferences handles by file name in a singleton and wraps typed reads and writes on
 * them. Every method resolves its file through getSp, which opens the file in private mode the
 * first time a name is seen and reuses the cached handle afterwards. Writers come in two forms.
 * The commit variants block until the write is stored and report success. The apply variants
 * return at once and persist in the background.
 */
package com.fenletix.core.util.sp;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SpUtils {
    /**
     * Keyed by file name. ConcurrentHashMap lets several threads look up handles, but it rejects
     * null keys, so spName must not be null.
     */
    private Map<String, SharedPreferences> spList = new ConcurrentHashMap<String, SharedPreferences>();

    public static SpUtils getInstance() {
        return SpUtils.SingletonHolder.INSTANCE;
    }

    /**
     * The Context matters only on the first request for a given name. Later calls get the cached
     * handle whatever context they pass.
     */
    private void initSp(Context mContext, String spName) {
        if (!spList.containsKey(spName)) {
            SharedPreferences sp = mContext.getSharedPreferences(spName, Context.MODE_PRIVATE);
            spList.put(spName, sp);
        }
    }

    public SharedPreferences getSp(Context mContext, String spName) {
        if (spList == null || !spList.containsKey(spName)) {
            initSp(mContext, spName);
        }
        return spList.get(spName);
    }

    public boolean saveStringWithCommit(Context mContext, String spName, String key, String value) {
        SharedPreferences sp = getSp(mContext, spName);
        // commit returns false when writing to storage fails, so callers can check the result.
        return sp.edit().putString(key, value).commit();
    }

    public boolean saveIntWithCommit(Context mContext, String spName, String key, int value) {
        SharedPreferences sp = getSp(mContext, spName);
        return sp.edit().putInt(key, value).commit();
    }

    public boolean saveLongWithCommit(Context mContext, String spName, String key, long value) {
        SharedPreferences sp = getSp(mContext, spName);
        return sp.edit().putLong(key, value).commit();
    }

    public boolean saveBoolWithCommit(Context mContext, String spName, String key, boolean value) {
        SharedPreferences sp = getSp(mContext, spName);
        return sp.edit().putBoolean(key, value).commit();
    }

    public void saveStringWithApply(Context mContext, String spName, String key, String value) {
        SharedPreferences sp = getSp(mContext, spName);
        // apply changes the in-memory values at once, so a following get sees them, but it gives
        // no success result.
        sp.edit().putString(key, value).apply();
    }

    public void saveIntWithApply(Context mContext, String spName, String key, int value) {
        SharedPreferences sp = getSp(mContext, spName);
        sp.edit().putInt(key, value).apply();
    }

    public void saveBoolWithApply(Context mContext, String spName, String key, boolean value) {
        SharedPreferences sp = getSp(mContext, spName);
        sp.edit().putBoolean(key, value).apply();
    }

    public void saveLongWithApply(Context mContext, String spName, String key, long value) {
        SharedPreferences sp = getSp(mContext, spName);
        sp.edit().putLong(key, value).apply();
    }

    public String getString(Context mContext, String spName, String key, String defValue) {
        SharedPreferences sp = getSp(mContext, spName);
        return sp.getString(key, defValue);
    }

    /**
     * Returns a boxed Boolean, although the stored lookup always yields a value.
     */
    public Boolean getBoolean(Context mContext, String spName, String key, boolean defValue) {
        SharedPreferences sp = getSp(mContext, spName);
        return sp.getBoolean(key, defValue);
    }

    public int getInt(Context mContext, String spName, String key, int defValue) {
        SharedPreferences sp = getSp(mContext, spName);
        return sp.getInt(key, defValue);
    }

    public long getLong(Context mContext, String spName, String key, long defValue) {
        SharedPreferences sp = getSp(mContext, spName);
        return sp.getLong(key, defValue);
    }

    private static class SingletonHolder {
        private static final SpUtils INSTANCE = new SpUtils();
    }
}
