/*
 * Resolves a single CPS id from the plugins that PluginFactory loads as type 19, and caches the
 * answer for later calls. getCpsID scans every ICps plugin and ranks the candidates: a media
 * advertise id outside the three listed codes wins, then a plain CPS id, then the first listed
 * advertise code seen while nothing else has been found.
 */
package com.gs.sdk.plugin;

import android.text.TextUtils;

import com.gs.sdk.plugin.api.ICps;
import com.gs.sdk.utils.LogUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class GSCps {
    private static GSCps instance;

    /**
     * Stays empty until init runs, so getCpsID returns "" before then.
     */
    private Map<String, Object> cpsPlugins = new HashMap<String, Object>();
    /**
     * An empty value means nothing is resolved yet; a non-empty value is returned directly from
     * then on.
     */
    private String cpsPluginId = "";

    public static GSCps getInstance() {
        if (instance == null) {
            instance = new GSCps();
        }

        return instance;
    }

    public void init() {
        cpsPlugins = PluginFactory.getInstance().initPlugins(19);
    }

    /**
     * 从Plugin中获取到CpsId，优先返回媒体的advertiseCpsId，
     * 再返回 gs的cpsId
     *
     */
    public String getCpsID() {
        // Only a non-empty result is cached, so while no plugin yields an id the scan repeats on
        // every call.
        if (!TextUtils.isEmpty(cpsPluginId)) {
            return cpsPluginId;
        }

        Iterator<String> iterator = cpsPlugins.keySet().iterator();

        String gsCpsId = "";
        String advertiseCpsId = "";
        String defaultCpsId = "";

        while (iterator.hasNext()) {
            String key = iterator.next();
            Object tmp = cpsPlugins.get(key);
            if (tmp instanceof ICps) {
                ICps cps = (ICps) tmp;
                // The three flags mark advertise ids equal to "101", "102" or "103", which are not
                // taken as the media id.
                boolean isGm  = "101".equals(cps.getAdvertiseCpsId());
                boolean isChuangxiang  = "102".equals(cps.getAdvertiseCpsId());
                boolean isOppo  = "103".equals(cps.getAdvertiseCpsId());

                // When several plugins qualify, the last one iterated wins, because each match
                // overwrites the earlier one.
                if (!TextUtils.isEmpty(cps.getAdvertiseCpsId())&&!isGm&&!isChuangxiang&&!isOppo) {
                    advertiseCpsId = cps.getAdvertiseCpsId();
                    LogUtils.dF("[cps] media advertiseCpsId selected: %s", advertiseCpsId);

                }
                // A CPS id counts only when the same plugin's advertise id is empty or one of the
                // three listed codes.
                if (!TextUtils.isEmpty(cps.getCpsID())&&(isGm||isChuangxiang||isOppo || TextUtils.isEmpty(cps.getAdvertiseCpsId())) ) {
                    gsCpsId = cps.getCpsID();
                    LogUtils.dF("[cps] gs cpsId selected: %s", gsCpsId);
                }
                // 选择默认参数
               if(TextUtils.isEmpty(advertiseCpsId)&&TextUtils.isEmpty(gsCpsId)&&TextUtils.isEmpty(defaultCpsId)&&(isGm||isChuangxiang||isOppo)){
                   defaultCpsId = cps.getAdvertiseCpsId();
                   LogUtils.dF("[cps] default media advertiseCpsId selected: %s", defaultCpsId);
               }
            }
        }

        if (!TextUtils.isEmpty(advertiseCpsId)) {
            cpsPluginId = advertiseCpsId;
        } else {
            // The media id has highest priority, then the CPS id, then the default, which may be
            // "".
            cpsPluginId = TextUtils.isEmpty(gsCpsId) ? defaultCpsId : gsCpsId;
        }

        LogUtils.dF("[cps] final cpsPluginId: %s", cpsPluginId);

        return cpsPluginId;
    }
}
