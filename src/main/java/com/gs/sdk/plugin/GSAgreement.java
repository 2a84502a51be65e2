/*
 * Wraps the agreement plugin for id 13 and falls back to SimpleDefaultAgreement when the factory
 * returns none, so the plugin checks pass once init has run. Before init, actions only log and
 * getAgreementState reports true. openAgreementType opens agreement web pages. It loads the
 * agreement list from a stored server copy or the agreement.json asset, and maps each id to a url.
 * It then picks a url by type and opens it in a VIEW intent with a lang parameter from
 * getLanguage. When no url is found, it falls back to showAgreement.
 */
package com.gs.sdk.plugin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.gs.sdk.FENLETIX;
import com.gs.sdk.impl.SimpleDefaultAgreement;
import com.gs.sdk.net.GSPluginActivateUtils;
import com.gs.sdk.plugin.api.IAgreement;
import com.gs.sdk.utils.LogUtils;
import com.gs.sdk.utils.Utils;
import com.fenletix.core.util.GSUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenletix.core.util.sp.SpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GSAgreement {

    private static GSAgreement instance;
    private IAgreement agreement;
    /**
     * Only stored and returned by setPrivacy and getPrivacy; nothing else here reads it.
     */
    private boolean isPrivacy;
    /**
     * Maps agreement id to url. It is never cleared between openAgreementType calls, so ids from
     * an earlier load remain unless a later load overwrites them.
     */
    private Map<String, String> userAgreement = new HashMap<>(1);
    /**
     * Urls of ids other than the four fixed ones, in array order. It is rebuilt on every
     * openAgreementType call, so custom type numbers follow the latest load.
     */
    private List<String> customPrivacyAgreement = new ArrayList<>();

    private final String SERVER_AGREEMENT_DATA = "server_agreement_data";

    public static GSAgreement getInstance() {
        if (instance == null) {
            instance = new GSAgreement();
        }
        return instance;
    }

    //插件初始化
    public void init() {
        agreement = (IAgreement) PluginFactory.getInstance().initPlugin(13);
        // The fallback means agreement is non-null after init, so loadAgreement and the public
        // methods reach an implementation.
        if (agreement == null) {
            // Fall back to the default agreement when no agreement plugin is available.
            agreement = new SimpleDefaultAgreement();
        }
        loadAgreement();
    }

    public boolean isSupport(String method) {
        // Reports false before init has assigned an implementation.
        if (this.agreement == null) {
            return false;
        }
        return this.agreement.isSupportMethod(method);
    }

    private void loadAgreement() {
        if (isPluginInited()) {
            agreement.loadAgreement();
        }
    }

    private boolean isPluginInited() {
        if (agreement == null) {
            LogUtils.d("[agreement] agreement feature not implemented, please check SDK platform config");
            return false;
        }
        return true;
    }


    public void openAgreement() {
        GSPluginActivateUtils.getInstance().activate(13, "隐私协议组件");
        if (isPluginInited()) {
            agreement.openAgreement();
        }
    }


    public void showAgreement() {
        GSPluginActivateUtils.getInstance().activate(13, "隐私协议组件");
        if (isPluginInited()) {
            agreement.showAgreement();
        }
    }

    public void setAgreementToDefault() {
        GSPluginActivateUtils.getInstance().activate(13, "隐私协议组件");
        if (isPluginInited()) {
            agreement.setAgreementToDefault();
        }
    }

    public boolean getAgreementState() {
        GSPluginActivateUtils.getInstance().activate(13, "隐私协议组件");
        if (isPluginInited()) {
            return agreement.getAgreementState();
        }
        // Reached only before init, because init always supplies an implementation.
        return true;
    }

    public void delayInitSDK() {
        if (isPluginInited()) {
            agreement.delayInitSDK();
        }
    }

    public void setPrivacy(boolean privacy) {
        this.isPrivacy = privacy;
    }

    public boolean getPrivacy() {
        return isPrivacy;
    }

    public void openAgreementType(int type) {
        this.customPrivacyAgreement = new ArrayList<>();
        Context context = GSUtils.getInstance().getApplication().getApplicationContext();
        SpUtils spUtils = SpUtils.getInstance();
        // A non-empty copy stored under server_agreement_data wins. The bundled asset is read only
        // when the stored copy is empty.
        String agreementConfig = spUtils.getString(context, "airisdk_shared", SERVER_AGREEMENT_DATA, "");

        if (!TextUtils.isEmpty(agreementConfig)) {
            LogUtils.d("[agreement] server has new agreement");
        } else {
            agreementConfig = Utils.getAssetConfigs(FENLETIX.getInstance().getContext(), "agreement.json");
        }
        try {
            // Any failure while parsing or reading entries is caught and logged. The lookup below
            // still runs with whatever userAgreement already holds.
            JSONObject agreementJson = JSON.parseObject(agreementConfig);
            if (agreementJson.containsKey("privacy_agreement")) {

                // The raw cast treats each array element as a JSONObject. An element of another
                // type throws, which ends the loop early but keeps the entries already read.
                for (JSONObject item : (Iterable<JSONObject>) (Iterable) agreementJson.getJSONArray("privacy_agreement")) {
                    String id = item.getString("id"),
                            url = item.getString("url");
                    // Every id, including the four fixed ones, is stored. A repeated id keeps the
                    // url that appears last in the array.
                    this.userAgreement.put(id, url);
                    // Only non-empty ids outside the fixed four count as custom pages, and they
                    // are indexed in the order they appear.
                    if (!TextUtils.isEmpty(id) &&
                            !id.equals("user_url") &&
                            !id.equals("child_url") &&
                            !id.equals("third_url") &&
                            !id.equals("privacy_url")
                    ) {
                        this.customPrivacyAgreement.add(url);
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.eF("[agreement] parse agreement failed: %s", e.getMessage());
        }


        try {

            String url = "";
            if (type == 1) {
                url = this.userAgreement.get("user_url");
            } else if (type == 2) {
                url = this.userAgreement.get("privacy_url");
            } else if (type == 3) {
                url = this.userAgreement.get("child_url");
            } else if (type == 4) {
                url = this.userAgreement.get("third_url");
            } else {
                // custom agreements are numbered after the four fixed types
                int index = type - 4 - 1;
                if (index >= 0 && index < this.customPrivacyAgreement.size()) {
                    url = this.customPrivacyAgreement.get(index);
                }
            }
            // Also covers the null that the map returns when a fixed id is missing from the loaded
            // list.
            if (TextUtils.isEmpty(url)) {
                showAgreement();
            } else {
                // A url without a query gets ?lang=ja added, while one that already has a query
                // such as ...?v=2 becomes ...?v=2&lang=ja.
                url +=  url.contains("?") ? "&" : "?";
                url += "lang=";
                url += getLanguage();
                LogUtils.dF("[agreement] open web url: %s", url);
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // Any exception from parsing the url or starting the activity, such as no app
                // handling it, is caught below and only logged.
                FENLETIX.getInstance().getContext().startActivity(intent);
            }


        } catch (Exception e) {

            LogUtils.d("[agreement] open agreement web url failed");
        }


    }

    /**
     * Chooses the language from the default locale's country, not its language. For example, zh_TW
     * gives tw and then zh-Hant, en_US falls to the default en, and a locale with an empty country
     * also yields en.
     */
    public String getLanguage() {
        // zh-Hans=cn  zh-Hant=tw hk mo en=others ja ko id th
        Locale locale = Locale.getDefault();
        String country = locale.getCountry().toLowerCase();
        String lang = "en";
        switch (country) {
            case "tw":
            case "mo":
            case "hk":
                lang = "zh-Hant";
                break;
            case "cn":
                lang = "zh-Hans";
                break;
            case "jp":
            case "ja":
                lang = "ja";
                break;
            case "kr":
            case "ko":
                lang = "ko";
                break;
            case "in":
                lang = "en";
                break;
            case "id":
                lang = "id";
                break;
            case "th":
                lang = "th";
                break;
            default:
                lang = "en";
                break;
        }
        LogUtils.dF("[agreement] language resolved, country=%s, language=%s", country, lang);
        return lang;
    }
}
