package com.fenletix.supremesdk.manager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.gs.sdk.utils.ResourceUtils;
import com.fenletix.supremesdk.common.SpUtils;
import com.fenletix.supremesdk.model.HistoryAccountModel;
import com.fenletix.supremesdk.model.ThirdModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login data on the device: the account of the login in progress (from the server's login data),
 * the history of accounts that logged in here (SharedPreferences "supreme_login_history", oldest
 * first, newest last), and small helpers of the login pages.
 */
public class SdkActionDelegate {

    private static final String SP_HISTORY = "supreme_login_history";
    private static final int MAX_HISTORY = 10;

    private static HistoryAccountModel sCurrentUser;
    private static List<HistoryAccountModel> sHistory;

    /**
     * Reads the login data (userId, userName, autoLoginSessionKey, optional loginType) into
     * the current account. Without a loginType the method is taken from the login request just
     * sent; an auto login keeps the type its history entry had.
     */
    public static void parseLoginDataToUserModelV2(JSONObject data) {
        int type = data.has("loginType") ? data.optInt("loginType") : typeOfLastRequest();
        parseLoginDataToUserModel(data, type);
    }

    public static void parseLoginDataToUserModel(JSONObject data, int type) {
        HistoryAccountModel user = new HistoryAccountModel();
        user.setUserId(data.optString("userId"));
        String name = data.optString("userName");
        user.mAccountName = TextUtils.isEmpty(name) ? user.getUserId() : name;
        user.setAutoLoginSessionKey(data.optString("autoLoginSessionKey"));
        user.setType(type);
        if (type == 0) {
            HistoryAccountModel known = findHistory(user.getUserId());
            if (known != null) {
                user.setType(known.getType());
            }
        }
        sCurrentUser = user;
    }

    /**
     * Puts the current account at the end of the history (replacing its older entry) and stores
     * the history. Does nothing before any login data was read.
     */
    public static void saveLoginDataToLocal() {
        if (sCurrentUser == null) {
            return;
        }
        List<HistoryAccountModel> history = loadHistory(SdkManager.getInstance().getApplication());
        HistoryAccountModel known = findHistory(sCurrentUser.getUserId());
        if (known != null) {
            history.remove(known);
        }
        history.add(sCurrentUser);
        while (history.size() > MAX_HISTORY) {
            history.remove(0);
        }
        storeHistory();
    }

    /**
     * Removes an account from the history and stores the history.
     */
    public static void deleteHistoryAccount(Context context, HistoryAccountModel model) {
        loadHistory(context).remove(model);
        storeHistory();
    }

    public static HistoryAccountModel getCurrentUser() {
        return sCurrentUser;
    }

    /**
     * Forgets the account of the current session (logout); the history stays.
     */
    public static void clearCurrentUser() {
        sCurrentUser = null;
    }

    /**
     * The message to show for a failed request: the server's message, or the code when the
     * message is empty.
     */
    public static String showCodeOrMessage(String msg, int code) {
        if (TextUtils.isEmpty(msg)) {
            return "请求失败(" + code + ")";
        }
        return msg;
    }

    /**
     * A login method entry; drawableName has the form "R.drawable.name".
     */
    public static ThirdModel createThirdModel(Activity activity, int typeInt, String drawableName,
                                              String viewName, String loginType) {
        ThirdModel model = new ThirdModel();
        model.setLoginTypeInt(typeInt);
        model.setThirdViewResId(ResourceUtils.getResourceID(activity, drawableName));
        model.setThirdViewName(viewName);
        model.setLoginType(loginType);
        return model;
    }

    /**
     * The newest history account that can log in again by itself (it has an auto-login key), or
     * null.
     */
    public static HistoryAccountModel getAutoHistoryModel(Activity activity) {
        List<HistoryAccountModel> history = loadHistory(activity);
        for (int i = history.size() - 1; i >= 0; i--) {
            if (!TextUtils.isEmpty(history.get(i).getAutoLoginSessionKey())) {
                return history.get(i);
            }
        }
        return null;
    }

    /**
     * The history, oldest first and newest last. The list is the stored one itself.
     */
    public static List<HistoryAccountModel> getNewVersionHistory(Activity activity) {
        return loadHistory(activity);
    }

    private static HistoryAccountModel findHistory(String userId) {
        for (HistoryAccountModel model : loadHistory(SdkManager.getInstance().getApplication())) {
            if (!TextUtils.isEmpty(userId) && userId.equals(model.getUserId())) {
                return model;
            }
        }
        return null;
    }

    /**
     * The login method of the request VerifyAuthManager recorded last: password / register 2,
     * SMS code 1, one-click 5, appAuth by company (312 QQ 3, 313/310003 WeChat 4, 50018 DouYin 7,
     * others the type of their ThirdModel); 0 when unknown (an auto login).
     */
    private static int typeOfLastRequest() {
        String path = VerifyAuthManager.getInstance().getUrlPath();
        Map<String, String> params = VerifyAuthManager.getInstance().getParams();
        if (path == null) {
            return 0;
        }
        if (path.endsWith("/staticLogin") || path.endsWith("/register")) {
            return 2;
        } else if (path.endsWith("/loginByPhoneCode") || path.endsWith("/sendCode4login")) {
            return 1;
        } else if (path.endsWith("/pwdFreeLogin")) {
            return 5;
        } else if (path.endsWith("/appAuth") && params != null) {
            String companyId = String.valueOf(params.get("companyId"));
            if ("312".equals(companyId)) {
                return 3;
            } else if ("313".equals(companyId) || "310003".equals(companyId)) {
                return 4;
            } else if ("50018".equals(companyId)) {
                return 7;
            }
            for (ThirdModel model : SdkManager.getInstance().getLoginThirdModels()) {
                if (companyId.equals(model.getCompanyId())) {
                    return model.getLoginTypeInt();
                }
            }
        }
        return 0;
    }

    private static List<HistoryAccountModel> loadHistory(Context context) {
        if (sHistory != null) {
            return sHistory;
        }
        List<HistoryAccountModel> history = new ArrayList<>();
        Context ctx = context != null ? context : SdkManager.getInstance().getApplication();
        if (ctx == null) {
            // Not initialised yet: nothing to read, and nothing is cached so a later call reads.
            return history;
        }
        try {
            JSONArray array = new JSONArray(SpUtils.getSpString(ctx, SP_HISTORY, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                HistoryAccountModel model = new HistoryAccountModel();
                model.setUserId(item.optString("userId"));
                model.mAccountName = item.optString("accountName");
                model.setAutoLoginSessionKey(item.optString("autoLoginSessionKey"));
                model.setType(item.optInt("type"));
                history.add(model);
            }
        } catch (JSONException e) {
            history.clear();
        }
        sHistory = history;
        return history;
    }

    private static void storeHistory() {
        JSONArray array = new JSONArray();
        try {
            for (HistoryAccountModel model : loadHistory(SdkManager.getInstance().getApplication())) {
                JSONObject item = new JSONObject();
                item.put("userId", model.getUserId());
                item.put("accountName", model.mAccountName);
                item.put("autoLoginSessionKey", model.getAutoLoginSessionKey());
                item.put("type", model.getType());
                array.put(item);
            }
        } catch (JSONException e) {
            return;
        }
        SpUtils.setSpString(SdkManager.getInstance().getApplication(), SP_HISTORY, array.toString());
    }
}
