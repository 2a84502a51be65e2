package com.fenletix.supreme.wrapper;

/**
 * The login SDK's wrapper on the "platform" module, registered by SupremeSDK.initSDK and made by
 * FENLETIX's reflection path (public no-arg constructor) on every platform call. FENLETIX invokes
 * each public method whose name is the called method, next to the default platform wrapper. The
 * game's platform calls (login, logout, exitApp, pay, role reports, switch and bind account) are
 * all answered by that default wrapper, which reaches SupremeSDK through the user and pay plugins,
 * so this class declares no method of those names: one would run each call twice. Results reported
 * under "loginWrapper" are mapped by LoginProcess.
 */
public class LoginWrapper {

    public LoginWrapper() {
    }
}
