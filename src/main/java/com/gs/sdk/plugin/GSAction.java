/*
 * Forwards game and user events to the action plugin that PluginFactory returns for id 11. Each
 * public event method first calls activate(11, ...) and then reaches the plugin only if init has
 * set actionPlugin. Events that arrive earlier are dropped, except channelEvent. channelEvent
 * stores a copy in pendingCoreEventActions under that list's lock, and init replays the queue in
 * arrival order once the plugin exists. Callers that need the other events delivered must call
 * init first.
 */
package com.gs.sdk.plugin;

import com.gs.sdk.net.GSPluginActivateUtils;
import com.gs.sdk.params.ActionParams;
import com.gs.sdk.plugin.api.IAction;
import com.gs.sdk.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GSAction {

    /**
     * Null until init stores the result of initPlugin(11). isPluginInited tests only this field,
     * so a null from the factory keeps every forward disabled.
     */
    private IAction actionPlugin;
    /**
     * Guarded by its own monitor. Holds, in arrival order, the channel events that came in while
     * actionPlugin was null.
     */
    private final List<CoreEventAction> pendingCoreEventActions = new ArrayList<>();

    private static class SingletonHolder {
        private static final GSAction instance = new GSAction();
    }

    public static GSAction getInstance() {
        return SingletonHolder.instance;
    }

    //插件初始化
    public void init() {
        //获取行为插件
        actionPlugin = (IAction) PluginFactory.getInstance().initPlugin(11);
        // Runs after the assignment so the replay can reach the plugin. If initPlugin returned
        // null, the flush returns at once and the queue keeps its entries for a later init.
        flushPendingCoreEventActions();
    }

    //================================================== 游戏属性 事件 =======================================
    public void register(boolean isTest, ActionParams.User user) {
        // activate runs before the plugin check, so it happens whether or not the event is
        // delivered. The same order repeats in every event method below.
        GSPluginActivateUtils.getInstance().activate(11, "用户行为组件");
        if (isPluginInited()) {
            actionPlugin.register(isTest, user);
        }
    }

    public void login(boolean isTest, ActionParams.User user) {
        GSPluginActivateUtils.getInstance().activate(11, "用户行为组件");
        if (isPluginInited()) {
            actionPlugin.login(isTest, user);
        }
    }

    public void createRole(boolean isTest, ActionParams.Role role) {
        GSPluginActivateUtils.getInstance().activate(11, "用户行为组件");
        if (isPluginInited()) {
            actionPlugin.createRole(isTest, role);
        }
    }

    public void enterGame(boolean isTest, ActionParams.Role role) {
        GSPluginActivateUtils.getInstance().activate(11, "用户行为组件");
        if (isPluginInited()) {
            actionPlugin.enterGame(isTest, role);
        }
    }

    public void levelUp(boolean isTest, ActionParams.Role role) {
        GSPluginActivateUtils.getInstance().activate(11, "用户行为组件");
        if (isPluginInited()) {
            actionPlugin.levelUp(isTest, role);
        }
    }

    //================================================== 特殊事件 ===========================================
    public void purchase(boolean isTest, ActionParams.Role role, ActionParams.Product product) {
        GSPluginActivateUtils.getInstance().activate(11, "用户行为组件");
        if (isPluginInited()) {
            actionPlugin.purchase(isTest, role, product);
        }
    }

    public void buy(boolean isTest, ActionParams.Role role, ActionParams.Buy buy) {
        GSPluginActivateUtils.getInstance().activate(11, "用户行为组件");
        if (isPluginInited()) {
            actionPlugin.buy(isTest, role, buy);
        }
    }

    public void task(boolean isTest, ActionParams.Role role, ActionParams.Task task) {
        GSPluginActivateUtils.getInstance().activate(11, "用户行为组件");
        if (isPluginInited()) {
            actionPlugin.task(isTest, role, task);
        }
    }

    //========================================= 自定义事件 =======================
    public void eventCustomer(boolean isTest, ActionParams data) {
        GSPluginActivateUtils.getInstance().activate(11, "用户行为组件");
        if (isPluginInited()) {
            actionPlugin.eventCustomer(isTest, data);
        }
    }

    public void eventCrash(int messageId, String leveL, String message, String extra) {
        GSPluginActivateUtils.getInstance().activate(11, "用户行为组件");
        if (isPluginInited()) {
            actionPlugin.eventCrash(messageId, leveL, message, extra);
        }
    }

    public void channelEvent(String eventType, String eventName, Map<String, Object> map) {
        GSPluginActivateUtils.getInstance().activate(11, "用户行为组件");
        if (isPluginInited()) {
            actionPlugin.channelEvent(eventType, eventName, map);
            return;
        }
        // Only channelEvent is kept for later delivery. The other event methods silently drop
        // their event when the plugin is missing.
        savePendingCoreEventAction(eventType, eventName, map);
    }

    /**
     * Unlike the event methods, this calls no activate and queues nothing.
     */
    public void delayInitSDK() {
        if (isPluginInited()) {
            actionPlugin.delayInitSDK();
        }
    }

    private boolean isPluginInited() {
        return actionPlugin != null;
    }

    private void savePendingCoreEventAction(String eventType, String eventName, Map<String, Object> map) {
        synchronized (pendingCoreEventActions) {
            // Checked again inside the lock in case init set the plugin after the caller's check.
            // In that case the event is sent directly instead of being queued behind a flush that
            // may already have run.
            if (isPluginInited()) {
                actionPlugin.channelEvent(eventType, eventName, map);
                return;
            }
            LogUtils.dF("Pending action event waiting for plugin init, eventType=[%s], eventName=[%s]", eventType, eventName);
            // Copied so that later changes the caller makes to its map do not alter the queued
            // event. A null map stays null.
            pendingCoreEventActions.add(new CoreEventAction(eventType, eventName, copyMap(map)));
        }
    }

    private void flushPendingCoreEventActions() {
        if (!isPluginInited()) {
            return;
        }

        List<CoreEventAction> actionsToFlush;
        // Takes a snapshot and clears the queue under the lock, then sends outside it. Plugin
        // calls therefore never hold the lock, and concurrent savePendingCoreEventAction calls
        // only wait for the copy. For example, queued A, B, C are sent as A, B, C and leave the
        // list empty.
        synchronized (pendingCoreEventActions) {
            if (pendingCoreEventActions.isEmpty()) {
                return;
            }
            actionsToFlush = new ArrayList<>(pendingCoreEventActions);
            pendingCoreEventActions.clear();
        }

        for (CoreEventAction action : actionsToFlush) {
            LogUtils.dF("Plugin init success, flushing pending action event, eventType=[%s], eventName=[%s]", action.eventType, action.eventName);
            actionPlugin.channelEvent(action.eventType, action.eventName, action.map);
        }
    }

    private Map<String, Object> copyMap(Map<String, Object> map) {
        return map == null ? null : new HashMap<>(map);
    }

    /**
     * Immutable record of one deferred channelEvent call, replayed with exactly these three
     * arguments.
     */
    private static class CoreEventAction {
        private final String eventType;
        private final String eventName;
        private final Map<String, Object> map;

        private CoreEventAction(String eventType, String eventName, Map<String, Object> map) {
            this.eventType = eventType;
            this.eventName = eventName;
            this.map = map;
        }
    }
}
