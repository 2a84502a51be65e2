package com.fenletix.supremesdk.plugin;

/**
 * UI steps a login plugin asks for while a UI-started login runs.
 */
public interface LoginActionCallBack {
    void goToNextPage();

    void showLoginLoading();
}
