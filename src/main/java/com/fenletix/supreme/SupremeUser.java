package com.fenletix.supreme;

import com.gs.sdk.FENLETIX;
import com.gs.sdk.params.RoleParams;
import com.gs.sdk.plugin.api.IUser;
import com.gs.sdk.utils.LogUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * User plugin (type 1 in sdk_plugins.xml) that drives the Supreme login SDK. GSUser creates it
 * during FENLETIX init, and the constructor runs SupremeSDK.initSDK, which reports method_init
 * 18/19. Each call goes to its SupremeSDK counterpart, whose results come back through
 * SupremeSDK's callback (method_auth_user, method_login, method_logout, method_switch,
 * method_exit, method_bind). Calls with no counterpart do what SimpleDefaultUser does.
 */
public class SupremeUser implements IUser {

    /**
     * The IUser methods with a SupremeSDK counterpart.
     */
    private static final Set<String> SUPPORTED = new HashSet<>(Arrays.asList(
            "login", "switchUser", "bindUser", "logout", "uploadRole", "exit", "authSuccess"));

    public SupremeUser() {
        SupremeSDK.getInstance().initSDK();
    }

    @Override
    public void login() {
        SupremeSDK.getInstance().login();
    }

    /**
     * The Supreme login dialog takes no parameters from the game.
     */
    @Override
    public void login(String params) {
        SupremeSDK.getInstance().login();
    }

    @Override
    public void genCitationCode(String params) {
        FENLETIX.getInstance().onFailListenerResult(42, "method_peramble_code", "获取继承码失败，用户功能组件没有被触发");
    }

    @Override
    public void switchUser() {
        SupremeSDK.getInstance().switchAccount();
    }

    /**
     * Binding means binding a phone number to the Supreme account.
     */
    @Override
    public void bindUser() {
        SupremeSDK.getInstance().bindPhone();
    }

    @Override
    public void openAccountCenter() {
        LogUtils.call("openAccountCenter");
    }

    @Override
    public void openAccountCenter(String params) {
        LogUtils.call("openAccountCenter");
        LogUtils.dF("[utils] openAccountCenter extraData: %s", LogUtils.encryptSensitive(params));
    }

    @Override
    public void logout() {
        SupremeSDK.getInstance().logout();
    }

    @Override
    public void uploadRole(RoleParams roleParams) {
        SupremeSDK.getInstance().uploadRole(roleParams);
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
        SupremeSDK.getInstance().exitGame();
    }

    @Override
    public void authSuccess() {
        SupremeSDK.getInstance().authSuccess();
    }

    @Override
    public void delayInitSDK() {
    }

    /**
     * True only for the methods SupremeSDK carries out, so that the platform wrapper answers the
     * others (account centre, delete account, citation code) as unsupported.
     */
    @Override
    public boolean isSupportMethod(String methodName) {
        return SUPPORTED.contains(methodName);
    }
}
