/*
 * Forwards game analytics calls to every analytics plugin that PluginFactory loads for plugin type
 * 5, through one lazily created shared instance. init fills the plugin map, and until it runs the
 * map is empty, so every dispatch loops over nothing. Most public methods first report activation
 * of type 5 through GSPluginActivateUtils, then walk the map, cast each value to IAnalytics, skip
 * null entries and forward the call. Custom events and the three payment calls also pass
 * hasNotControler, which reads a stored strategy flag. Overloads whose extra argument is empty
 * fall back to the shorter variant.
 */
package com.gs.sdk.plugin;

import android.text.TextUtils;

import com.gs.sdk.FENLETIX;
import com.gs.sdk.net.GSPluginActivateUtils;
import com.gs.sdk.plugin.api.IAnalytics;
import com.gs.sdk.utils.LogUtils;
import com.fenletix.core.util.gson.GsonUtils;
import com.fenletix.core.util.sp.SpUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 数据统计事件聚合类
 */

public class GSAnalytics {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static GSAnalytics instance = null;
    /**
     * Starts empty, so calls made before init reach no plugin; init replaces the whole map with
     * the one PluginFactory builds.
     */
    private Map<String, Object> analyticsPlugins = new HashMap(1);
    /**
     * Holds whichever plugin the latest loop visited, since every dispatch loop writes its current
     * entry here before using it.
     */
    private IAnalytics analytics;

    /**
     * Creates the instance on first use with an unsynchronized null check, and returns the same
     * object on later calls.
     */
    public static GSAnalytics getInstance() {
        if (instance == null) {
            instance = new GSAnalytics();
        }

        return instance;
    }

    /**
     * 初始化
     */
    public void init() {
        // Any previously loaded map is discarded, so calling init again reloads the plugins.
        analyticsPlugins = PluginFactory.getInstance().initPlugins(5);
    }

    /**
     * The value map is turned into one JSON string with GsonUtils, so each plugin receives text
     * rather than the map.
     */
    public void event(String event, Map<String, ?> value) {
        // Activation is reported before the loop, even when no plugin is loaded.
        GSPluginActivateUtils.getInstance().activate(5,"游戏数据组件");

        // Two event names get a labelled log line that includes the value; any other name logs
        // only the event name.
        if (event.equals("PreGameInvite")) {
            LogUtils.dF("[event] dispatch event [guide]: event=%s, value=%s", event, value);
        } else if (event.equals("preEvent")) {
            LogUtils.dF("[event] dispatch event [pre event]: event=%s, value=%s", event, value);
        } else {
            LogUtils.dF("[event] dispatch event: %s", event);
        }

        // Map iteration order decides the order in which plugins receive the event.
        Iterator<String> it = analyticsPlugins.keySet().iterator();

        while (it.hasNext()) {
            String platKey = it.next();

            // A key whose value is null is skipped by isPluginInited instead of being
            // dereferenced.
            analytics = (IAnalytics) analyticsPlugins.get(platKey);

            // Both checks must pass: the plugin must be non-null and the stored strategy must not
            // block it.
            if (isPluginInited(analytics) &&hasNotControler(analytics)) {
                // The JSON string is built again for each plugin that passes the checks.
                analytics.event(event, GsonUtils.toJson(value));
            }
        }
    }

    /**
     * @return true 没有管控 false 有管控
     */
    private boolean hasNotControler(IAnalytics analytics){
        // A plugin whose toString contains "SupremeAnalytics" skips the stored strategy and is
        // always allowed.
        if(analytics!=null&&analytics.toString().contains("SupremeAnalytics")){
            return true;
        }
        // The flag is read from persistent storage on every call, so a change takes effect on the
        // next dispatch; it defaults to "1" when nothing is stored.
        String strategyType = SpUtils.getInstance().getString(FENLETIX.getInstance().getContext(), "StatisticalAnalyticsContral_Name", "StatisticalAnalyticsContral_Strategy_Type", "1");
        LogUtils.dF("[event] strategy_type: %s",strategyType);
        // Only the exact value "2" blocks the call. For example, a stored "1", or no stored value,
        // returns true, while "2" returns false.
        return !"2".equals(strategyType);
    }

    /**
     * Unlike event and the payment calls, login has no strategy gate and reaches every non-null
     * plugin.
     */
    public void login() {
        GSPluginActivateUtils.getInstance().activate(5,"游戏数据组件");
        Iterator<String> it = analyticsPlugins.keySet().iterator();

        while (it.hasNext()) {
            String platKey = it.next();
            LogUtils.dF("[event] dispatch event [login], impl: %s", platKey);

            analytics = (IAnalytics) analyticsPlugins.get(platKey);
            
            // Null entries are skipped silently, with only the log line above showing the key.
            if (isPluginInited(analytics)) {
                analytics.login();
            }
        }
    }

    /**
     * A null or empty userId falls back to the no-argument login, so activation is reported twice
     * on that path.
     */
    public void login(String userId) {
        GSPluginActivateUtils.getInstance().activate(5,"游戏数据组件");
        // TextUtils.isEmpty treats null and "" the same way.
        if (TextUtils.isEmpty(userId)) {
            login();
        } else {
            Iterator<String> it = analyticsPlugins.keySet().iterator();

            while (it.hasNext()) {
                String platKey = it.next();
                LogUtils.dF("[event] dispatch event [login], impl: %s", platKey);

                analytics = (IAnalytics) analyticsPlugins.get(platKey);

                if (isPluginInited(analytics)) {
                    analytics.login(userId);
                }
            }
        }
    }

    /**
     * Reaches every non-null plugin without the strategy gate.
     */
    public void logout() {
        GSPluginActivateUtils.getInstance().activate(5,"游戏数据组件");
        Iterator<String> it = analyticsPlugins.keySet().iterator();

        while (it.hasNext()) {
            String platKey = it.next();
            LogUtils.dF("[event] dispatch event [logout], impl: %s", platKey);

            analytics = (IAnalytics) analyticsPlugins.get(platKey);

            if (isPluginInited(analytics)) {
                analytics.logout();
            }
        }
    }

    /**
     * A null or empty userId delegates to logout(), the same way login(String) does.
     */
    public void logout(String userId) {
        GSPluginActivateUtils.getInstance().activate(5,"游戏数据组件");
        // On the fallback path activation is reported once here and again inside logout().
        if (TextUtils.isEmpty(userId)) {
            logout();
        } else {
            Iterator<String> it = analyticsPlugins.keySet().iterator();

            while (it.hasNext()) {
                String platKey = it.next();
                LogUtils.dF("[event] dispatch event [logout], impl: %s", platKey);

                analytics = (IAnalytics) analyticsPlugins.get(platKey);

                if (isPluginInited(analytics)) {
                    analytics.logout(userId);
                }
            }
        }
    }

    /**
     * Forwards exit to every non-null plugin; there is no strategy check.
     */
    public void exitGame() {
        GSPluginActivateUtils.getInstance().activate(5,"游戏数据组件");
        Iterator<String> it = analyticsPlugins.keySet().iterator();

        while (it.hasNext()) {
            String platKey = it.next();
            LogUtils.dF("[event] dispatch event [exit game], impl: %s", platKey);

            analytics = (IAnalytics) analyticsPlugins.get(platKey);

            if (isPluginInited(analytics)) {
                analytics.exitGame();
            }
        }
    }

    /**
     * Role creation without a server id, sent to every non-null plugin.
     */
    public void create() {
        GSPluginActivateUtils.getInstance().activate(5,"游戏数据组件");
        Iterator<String> it = analyticsPlugins.keySet().iterator();

        while (it.hasNext()) {
            String platKey = it.next();
            LogUtils.dF("[event] dispatch event [create role], impl: %s", platKey);

            analytics = (IAnalytics) analyticsPlugins.get(platKey);

            if (isPluginInited(analytics)) {
                analytics.create();
            }
        }
    }

    /**
     * An empty serverId delegates to create(); otherwise each plugin receives the id.
     */
    public void create(String serverId) {
        GSPluginActivateUtils.getInstance().activate(5,"游戏数据组件");
        // Null and "" both choose the no-argument variant.
        if (TextUtils.isEmpty(serverId)) {
            create();
        } else {
            Iterator<String> it = analyticsPlugins.keySet().iterator();

            while (it.hasNext()) {
                String platKey = it.next();
                LogUtils.dF("[event] dispatch event [create role], impl: %s", platKey);

                analytics = (IAnalytics) analyticsPlugins.get(platKey);

                if (isPluginInited(analytics)) {
                    analytics.create(serverId);
                }
            }
        }
    }

    /**
     * The level string is passed through unchanged and also appears in each log line.
     */
    public void levelUp(String level) {
        GSPluginActivateUtils.getInstance().activate(5,"游戏数据组件");
        Iterator<String> it = analyticsPlugins.keySet().iterator();

        while (it.hasNext()) {
            String platKey = it.next();
            LogUtils.dF("[event] dispatch event [level up], level=%s, impl=%s", level, platKey);

            analytics = (IAnalytics) analyticsPlugins.get(platKey);

            if (isPluginInited(analytics)) {
                analytics.levelUp(level);
            }
        }
    }

    /**
     * With an empty serverId this becomes levelUp(level), so the level still reaches the plugins,
     * just without a server id.
     */
    public void levelUp(String level, String serverId) {
        GSPluginActivateUtils.getInstance().activate(5,"游戏数据组件");
        // Only serverId is checked; an empty level is forwarded as given.
        if (TextUtils.isEmpty(serverId)) {
            levelUp(level);
        } else {
            Iterator<String> it = analyticsPlugins.keySet().iterator();

            while (it.hasNext()) {
                String platKey = it.next();
                LogUtils.dF("[event] dispatch event [level up], level=%s, impl=%s", level, platKey);

                analytics = (IAnalytics) analyticsPlugins.get(platKey);

                if (isPluginInited(analytics)) {
                    analytics.levelUp(level, serverId);
                }
            }
        }
    }

    // 支付开始
    public void payStart(String string, String productName, String orderId, String serverId) {
        // Parameters are passed to each plugin in the same order they arrive.
        GSPluginActivateUtils.getInstance().activate(5,"游戏数据组件");
        Iterator<String> it = analyticsPlugins.keySet().iterator();

        while (it.hasNext()) {
            String platKey = it.next();
            LogUtils.dF("[event] dispatch event [pay start], impl: %s", platKey);

            analytics = (IAnalytics) analyticsPlugins.get(platKey);

            // Payment events are gated like custom events: a stored strategy of "2" suppresses
            // them for every plugin except one whose toString contains "SupremeAnalytics".
            if (isPluginInited(analytics)&& hasNotControler(analytics)) {
                analytics.payStart(string, productName, orderId, serverId);
            }

        }
    }

    /**
     * A null or empty pay_type delegates to the four-argument payStart.
     */
    public void payStart(String string, String productName, String orderId, String serverId,String pay_type) {
        GSPluginActivateUtils.getInstance().activate(5,"游戏数据组件");
        // The fallback keeps the gate, because the four-argument variant applies hasNotControler
        // too.
        if (TextUtils.isEmpty(pay_type)) {
            payStart(string, productName, orderId, serverId);
        } else {
            Iterator<String> it = analyticsPlugins.keySet().iterator();
            while (it.hasNext()) {
                String platKey = it.next();
                LogUtils.dF("[event] dispatch event [pay start], impl: %s", platKey);
                analytics = (IAnalytics) analyticsPlugins.get(platKey);
                if (isPluginInited(analytics)&& hasNotControler(analytics)) {
                    analytics.payStart(string, productName, orderId, serverId,pay_type);
                }
            }
        }
    }

    // 支付失败
    public void payFailed(String string, String productName, String orderId, String serverId) {
        // Same gating as payStart: both a non-null plugin and a permitting strategy are needed.
        GSPluginActivateUtils.getInstance().activate(5,"游戏数据组件");
        Iterator<String> it = analyticsPlugins.keySet().iterator();

        while (it.hasNext()) {
            String platKey = it.next();
            LogUtils.dF("[event] dispatch event [pay failed], impl: %s", platKey);

            analytics = (IAnalytics) analyticsPlugins.get(platKey);

            // hasNotControler reads storage once for each plugin that passes the null check.
            if (isPluginInited(analytics)&& hasNotControler(analytics) ) {
                analytics.payFailed(string, productName, orderId, serverId);
            }
        }
    }

    /**
     * With an empty pay_type this reduces to the four-argument payFailed.
     */
    public void payFailed(String string, String productName, String orderId, String serverId,String pay_type) {
        GSPluginActivateUtils.getInstance().activate(5,"游戏数据组件");
        // Null and "" both take the shorter variant.
        if (TextUtils.isEmpty(pay_type)) {
            payFailed(string, productName, orderId, serverId);
        } else {
            Iterator<String> it = analyticsPlugins.keySet().iterator();
            while (it.hasNext()) {
                String platKey = it.next();
                LogUtils.dF("[event] dispatch event [pay failed], impl: %s", platKey);
                analytics = (IAnalytics) analyticsPlugins.get(platKey);
            if (isPluginInited(analytics)&& hasNotControler(analytics) ) {
                analytics.payFailed(string, productName, orderId, serverId,pay_type);
            }
            }
        }
    }

    // 支付成功
    public void payComplete(String string, String productName, String orderId, String serverId) {
        // Reports a completed payment to each plugin that passes the null check and the strategy
        // gate.
        GSPluginActivateUtils.getInstance().activate(5,"游戏数据组件");
        Iterator<String> it = analyticsPlugins.keySet().iterator();

        while (it.hasNext()) {
            String platKey = it.next();
            LogUtils.dF("[event] dispatch event [pay event], impl: %s", platKey);

            analytics = (IAnalytics) analyticsPlugins.get(platKey);

            // A stored strategy of "2" stops this call for every plugin except one whose toString
            // contains "SupremeAnalytics".
            if (isPluginInited(analytics)&& hasNotControler(analytics) ) {
                analytics.payComplete(string, productName, orderId, serverId);
            }
        }
    }

    /**
     * An empty pay_type falls back to the four-argument payComplete; otherwise pay_type is
     * forwarded as a fifth argument.
     */
    public void payComplete(String string, String productName, String orderId, String serverId,String pay_type ) {
        GSPluginActivateUtils.getInstance().activate(5,"游戏数据组件");
        // Null and "" are treated alike by TextUtils.isEmpty.
        if (TextUtils.isEmpty(pay_type)) {
            payComplete(string, productName, orderId, serverId);
        } else {
            Iterator<String> it = analyticsPlugins.keySet().iterator();
            while (it.hasNext()) {
                String platKey = it.next();
                LogUtils.dF("[event] dispatch event [pay event], impl: %s", platKey);
                analytics = (IAnalytics) analyticsPlugins.get(platKey);

            if (isPluginInited(analytics)&& hasNotControler(analytics) ) {
                analytics.payComplete(string, productName, orderId, serverId,pay_type);
            }
        }
    }


    }

    /**
     * No activation report and no log here; each non-null plugin is simply asked to run
     * requestEvent.
     */
    public void requestEvent() {
        Iterator<String> it = analyticsPlugins.keySet().iterator();

        while (it.hasNext()) {
            String platKey = it.next();
            analytics = (IAnalytics) analyticsPlugins.get(platKey);

            if (isPluginInited(analytics)) {
                analytics.requestEvent();
            }
        }
    }

    /**
     * Forwards the delayed start to each non-null plugin, with no activation report.
     */
    public void delayInitSDK() {
        Iterator<String> it = analyticsPlugins.keySet().iterator();

        while (it.hasNext()) {
            String platKey = it.next();
            LogUtils.dF("[event] delay init triggered, impl: %s", platKey);

            analytics = (IAnalytics) analyticsPlugins.get(platKey);

            if (isPluginInited(analytics)) {
                analytics.delayInitSDK();
            }
        }
    }

    /**
     * Each non-null plugin receives roleInfo unchanged; the strategy gate does not apply.
     */
    public void preEvent(String roleInfo) {
        GSPluginActivateUtils.getInstance().activate(5,"游戏数据组件");
        Iterator<String> it = analyticsPlugins.keySet().iterator();

        while (it.hasNext()) {
            String platKey = it.next();
            LogUtils.dF("[event] dispatch event [pre event] [%s], impl: %s", roleInfo, platKey);

            analytics = (IAnalytics) analyticsPlugins.get(platKey);

            if (isPluginInited(analytics)) {
                analytics.preEvent(roleInfo);
            }
        }
    }

    /**
     * Returns the answer of the first non-null plugin in map iteration order; later plugins are
     * not asked. With no plugins loaded, the result is false.
     */
    public boolean isSupport(String method) {
        Iterator<String> it = analyticsPlugins.keySet().iterator();

        while (it.hasNext()) {
            String platKey = it.next();
            analytics = (IAnalytics) analyticsPlugins.get(platKey);

            // The loop ends at the first non-null plugin, whatever that plugin answers.
            if (isPluginInited(analytics)) {
                return analytics.isSupportMethod(method);
            }
        }
        return false;
    }

    /**
     * The raw cast only changes the static type, so callers get the live map this class dispatches
     * from.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Map<String, IAnalytics> getAnalyticsPlugins() {
        return (Map) analyticsPlugins;
    }

    /**
     * A plugin counts as ready whenever its map entry is not null.
     */
    private boolean isPluginInited(IAnalytics analytics) {
        return analytics != null;
    }

    /**
     * Holds the event-name constants for callers; this class does not read them itself.
     */
    public class DefaultEvent {
        public static final String ENTERGAME = "enterGame";
        public static final String LOGIN = "game_login";
        public static final String LOGOUT = "game_logout";
        public static final String EXIT = "game_exit";
        public static final String CREATE = "game_create_role";
        public static final String LEVEL = "game_role_level_up";
        public static final String PAY_START = "game_pay_start";
        public static final String PAY_COMPLETE = "game_pay_complete";
        public static final String PAY_FAILED = "game_pay_failed";
    }


}
