/*
 * Keeps process-wide group-account state in one lazily created instance: the group list, a
 * permission flag and a data type. Callers store the list first, then look entries up by user id.
 */
package com.gs.sdk.net.module.fenletix;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class GSGroupRequest {


    private static volatile GSGroupRequest instance;
    private JSONArray accountGroups; // 群组列表
    private boolean hasGroupAccount; // 有群组权限
    private int dataType;

    /**
     * Creates the shared instance on first use; synchronized so concurrent first calls cannot
     * build two.
     */
    public static synchronized GSGroupRequest getInstance() {
        if (instance == null) {
            instance = new GSGroupRequest();
        }
        return instance;
    }

    public JSONArray getAccountGroups() {
        return accountGroups;
    }

    public void setAccountGroups(JSONArray accountGroups) {
        this.accountGroups = accountGroups;
    }

    /**
     * Linear scan returning the first entry whose id from getUserId equals userId; null when the
     * list or userId is null or nothing matches, and null entries are skipped.
     */
    public JSONObject selectAccount(String userId) {
        if (accountGroups != null && userId != null) {
            for (int i = 0; i < accountGroups.size(); i++) {
                JSONObject jsonObject = accountGroups.getJSONObject(i);
                if (jsonObject != null && userId.equals(getUserId(jsonObject))) {
                    return jsonObject;
                }
            }
        }
        return null;
    }

    public void setGroupAccount(String groupAccount) {
        // Only the exact string "1" grants the permission; null or any other value clears it.
        if ("1".equals(groupAccount)) {
            hasGroupAccount = true;
        } else {
            hasGroupAccount = false;
        }
    }

    public boolean hasGroupAccount() {
        return hasGroupAccount;
    }

    /**
     * Prefers the userId key, falling back to topUserName; yields an empty string when neither is
     * present or reading throws, so such entries match only an empty userId in selectAccount.
     */
    public String getUserId(JSONObject data) {
        String userid = "";
        try {

            if (data.containsKey("userId")) {
                userid = data.getString("userId");
            } else if (data.containsKey("topUserName")) {
                userid = data.getString("topUserName");
            } else if (data.containsKey("userId")) {
                // 这个应该得不到。。
                userid = data.getString("userId");
            }
        } catch (Throwable e) {
        }
        return userid;
    }



    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

}
