/*
 * Fronts the user (account) plugin: init asks PluginFactory for plugin type 1 and falls back to
 * SimpleDefaultUser when none is configured, and the public actions then forward to that plugin.
 * Most actions first call GSPluginActivateUtils.activate with type 1, and the login variants also
 * report a channel event before forwarding. Calls made before init find no plugin, so they are
 * logged and dropped, because userPlugin is only assigned there. uploadRole also keeps the last
 * role in memory and writes its server id and name to shared preferences, so getRoleParams can
 * return it later.
 */
package com.gs.sdk.plugin;

import com.gs.sdk.FENLETIX;
import com.gs.sdk.impl.SimpleDefaultUser;
import com.gs.sdk.net.GSPluginActivateUtils;
import com.gs.sdk.params.RoleParams;
import com.gs.sdk.plugin.api.IUser;
import com.gs.sdk.utils.LogUtils;
import com.alibaba.fastjson.JSON;
import com.fenletix.core.util.sp.SpUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户基础框架类
 */
public class GSUser {

    /**
     * Created lazily by getInstance without synchronization.
     */
    private static GSUser instance;
    /**
     * Null until init runs; afterwards never null, because init substitutes SimpleDefaultUser when
     * the factory returns nothing.
     */
    private IUser userPlugin;
    /**
     * Last role passed to uploadRole; null until then, which getRoleParams masks with an empty
     * RoleParams.
     */
    private RoleParams roleParams;

    public static GSUser getInstance() {
        if (null == instance) {
            instance = new GSUser();
        }
        return instance;
    }

    /**
     * Must run before the other actions, or isPluginInited rejects them. The fallback means a
     * missing channel config still yields a non-null plugin.
     */
    public void init() {
        userPlugin = (IUser) PluginFactory.getInstance().initPlugin(1);
        if (userPlugin == null) {
            LogUtils.d("[user] user feature not implemented, please check SDK platform config");
            userPlugin = new SimpleDefaultUser();
        }
    }

    /**
     * Returns false only before init; after it, the answer comes from the plugin's own
     * isSupportMethod.
     */
    public boolean isSupport(String methodName){
        if(userPlugin == null){
            return false;
        }
        return userPlugin.isSupportMethod(methodName);
    }

    public void login() {
        GSPluginActivateUtils.getInstance().activate(1, "用户组件");
        // The event is sent before the plugin check, so a login attempt is reported even when no
        // plugin exists yet.
        actionEvent("");
        if (!isPluginInited()) return;
        userPlugin.login();
    }

    /**
     * 游戏侧认证成功，通知渠道侧
     */
    public void authSuccess() {
        if (!isPluginInited()) return;
        userPlugin.authSuccess();
    }

    public void login(String param) {
        GSPluginActivateUtils.getInstance().activate(1, "用户组件");
        actionEvent(param);
        if (!isPluginInited()) return;
        userPlugin.login(param);
    }

    /**
     * 调用渠道的生成邀请码接口
     */
    public void genCitationCode(String param) {
        GSPluginActivateUtils.getInstance().activate(1, "用户组件");
        if (!isPluginInited()) return;
        userPlugin.genCitationCode(param);
    }

    public void switchUser() {
        GSPluginActivateUtils.getInstance().activate(1, "用户组件");
        if (!isPluginInited()) return;
        // Channels that do not report switchUser support get logout instead.
        if (isSupport("switchUser")) {
            userPlugin.switchUser();
        } else {
            userPlugin.logout();
        }
    }

    public void bindUser() {
        GSPluginActivateUtils.getInstance().activate(1, "用户组件");
        if (!isPluginInited()) return;
        userPlugin.bindUser();
    }

    public void openAccountCenter() {
        GSPluginActivateUtils.getInstance().activate(1, "用户组件");
        if (!isPluginInited()) return;
        userPlugin.openAccountCenter();
    }

    public void openAccountCenter(String param) {
        GSPluginActivateUtils.getInstance().activate(1, "用户组件");
        if (!isPluginInited()) return;
        // Routing is by substring, and "bind" is checked first; e.g. "bind_switch" calls bindUser.
        // The param must be non-null, since contains is called on it.
        if (param.contains("bind")) {
            userPlugin.bindUser();
        } else if (param.contains("switch")) {
            userPlugin.switchUser();
        } else {
            userPlugin.openAccountCenter(param);
        }
    }

    public void logout() {
        GSPluginActivateUtils.getInstance().activate(1, "用户组件");
        if (!isPluginInited()) return;
        userPlugin.logout();
    }

    /**
     * @param role  用户的角色信息，用于上传渠道数据
     */
    public void uploadRole(RoleParams role) {
        GSPluginActivateUtils.getInstance().activate(1, "用户组件");
        if (isPluginInited()) {
            userPlugin.uploadRole(role);
        }
        // The role is stored even when no plugin is loaded; setRoleParams dereferences it, so role
        // must not be null.
        setRoleParams(role);
    }

    /**
     * 实名认证
     */
    public void realNameRegister() {
        GSPluginActivateUtils.getInstance().activate(1, "用户组件");
        if (!isPluginInited()) return;
        userPlugin.realNameRegister();
    }

    /**
     * Only activates the user component; nothing is forwarded to the plugin.
     */
    public void queryAntiAddiction() {
        GSPluginActivateUtils.getInstance().activate(1, "用户组件");
    }

    public void delayInitSDK() {
        if (!isPluginInited()) return;
        userPlugin.delayInitSDK();
    }

    public void exit() {
        if (!isPluginInited()) return;
        userPlugin.exit();
    }

    /**
     * Logs an error for each rejected call, so a missing init shows up once per attempted action.
     */
    private boolean isPluginInited() {
        if (userPlugin == null) {
            LogUtils.e("[user] The user plugin is not inited or inited failed.");
            return false;
        }
        return true;
    }

    /**
     * 设置渠道的版本
     */
    public void setChannelVersion(String channelVersion) {
        FENLETIX.getInstance().getDevelopParams().put("channel_version", channelVersion);
    }

    /**
     * 设置渠道名称
     */
    public void setChannelName(String channelName) {
        FENLETIX.getInstance().getDevelopParams().put("channel_name", channelName);
    }

    public RoleParams getRoleParams() {
        // Never returns null, but the empty fallback is a fresh object on each call, so changes
        // made to it are not kept.
        return roleParams == null ? new RoleParams() : roleParams;
    }

    private void setRoleParams(RoleParams roleParams) {
        this.roleParams = roleParams;
        // The server id is stored in string form via String.valueOf; both values go to the same
        // preferences file and overwrite the previous role's values.
        SpUtils.getInstance().saveStringWithCommit(FENLETIX.getInstance().getApp().getApplicationContext(), "airisdk_shared", "srv_id", String.valueOf(roleParams.getServerID()));
        SpUtils.getInstance().saveStringWithCommit(FENLETIX.getInstance().getApp().getApplicationContext(), "airisdk_shared", "name", roleParams.getServerName());
    }

    /**
     * Reports a login call as an account channel event with status "0" and an empty code, msg and
     * data response.
     */
    private void actionEvent(String extra) {
        Map<String, Object> map = new HashMap<>();
        map.put("$event_status", "0");
        Map<String, Object> data = new HashMap<>();
        data.put("code", "");
        data.put("msg", "");
        data.put("data", new HashMap<>());
        map.put("$event_resp", JSON.toJSON(data));
        GSAction.getInstance().channelEvent("account", "event_login_gsapi_call", map);
    }
}
