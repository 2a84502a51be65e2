package com.gs.sdk.plugin.api;

import com.gs.sdk.IPlugin;
import com.gs.sdk.params.RoleParams;

/**
 * User plugin (type 1): the channel's login, account and role reporting. Results go back through
 * FENLETIX.onSuccessListenerResult / onFailListenerResult (method_auth_user, method_logout,
 * method_switch, method_bind, method_exit, method_peramble_code).
 */
public interface IUser extends IPlugin {

    void login();

    /**
     * Login with extra parameters from the game.
     */
    void login(String params);

    /**
     * Generates a transfer (citation) code protected by the given password.
     */
    void genCitationCode(String params);

    void switchUser();

    void bindUser();

    void openAccountCenter();

    void openAccountCenter(String params);

    void logout();

    void uploadRole(RoleParams roleParams);

    void realNameRegister();

    void queryAntiAddiction();

    void exit();

    /**
     * Tells the channel that the login server accepted its login.
     */
    void authSuccess();
}
