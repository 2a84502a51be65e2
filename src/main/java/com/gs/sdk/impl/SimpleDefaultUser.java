/*
 * Stands in as the user component when no working one is present. Login, inheritance-code, switch,
 * bind, logout and exit each send their own failure code to the fail listener: 1, 42, 7, 26, 5 and
 * 9. The other calls only log and do not notify the caller.
 */
package com.gs.sdk.impl;

import com.gs.sdk.FENLETIX;
import com.gs.sdk.params.RoleParams;
import com.gs.sdk.plugin.api.IUser;
import com.gs.sdk.utils.LogUtils;

/**
 * Fallback user component. Calls that expect a result report failure through FENLETIX's fail
 * listener, with a code and method name for each call. Account center, role upload, real-name and
 * anti-addiction calls are only logged. authSuccess and delayInitSDK do nothing.
 */
public class SimpleDefaultUser implements IUser {
    @Override
    public void login() {
        FENLETIX.getInstance().onFailListenerResult(1, "method_login", "登录失败，用户功能组件没有被触发");
    }

    /**
     * Sends the same code 1 and method name as the no-argument login and ignores the string, so
     * the listener cannot tell the two overloads apart.
     */
    @Override
    public void login(String s) {
        FENLETIX.getInstance().onFailListenerResult(1, "method_login", "登录失败，用户功能组件没有被触发");
    }

    @Override
    public void genCitationCode(String s) {
        FENLETIX.getInstance().onFailListenerResult(42, "method_peramble_code", "获取继承码失败，用户功能组件没有被触发");
    }

    @Override
    public void switchUser() {
        FENLETIX.getInstance().onFailListenerResult(7, "method_switch", "切换失败，用户功能组件没有被触发");
    }

    @Override
    public void bindUser() {
        FENLETIX.getInstance().onFailListenerResult(26, "method_bind", "绑定失败，用户功能组件没有被触发");
    }

    @Override
    public void openAccountCenter() {
        LogUtils.call("openAccountCenter");

    }

    @Override
    public void openAccountCenter(String s) {
        LogUtils.call("openAccountCenter");
        // The extra data goes through LogUtils.encryptSensitive before it is logged, not into the
        // log as given.
        LogUtils.dF("[utils] openAccountCenter extraData: %s", LogUtils.encryptSensitive(s));

    }

    @Override
    public void logout() {
        FENLETIX.getInstance().onFailListenerResult(5, "method_logout", "注销游戏失败，用户功能组件没有被触发");
    }

    @Override
    public void uploadRole(RoleParams roleParams) {
        LogUtils.call("uploadRole");
        // The role params are logged through LogUtils.secureJson rather than as the raw object.
        LogUtils.dF("[utils] uploadRole params: %s", LogUtils.secureJson(roleParams));

    }

    @Override
    public void realNameRegister() {
        LogUtils.call("realNameRegister");

    }

    @Override
    public void queryAntiAddiction() {
        LogUtils.call("queryAntiAddiction");

    }

    @Override
    public void exit() {
        FENLETIX.getInstance().onFailListenerResult(9, "method_exit", "退出游戏失败，用户功能组件没有被触发");
    }


    @Override
    public void authSuccess() {

    }

    @Override
    public void delayInitSDK() {

    }

    /**
     * Returns true for any name, so a caller that checks support first will still reach these
     * stubs and get the failure or log line above.
     */
    @Override
    public boolean isSupportMethod(String methodName) {
        return true;
    }

}
