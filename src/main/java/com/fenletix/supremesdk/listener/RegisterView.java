package com.fenletix.supremesdk.listener;

/**
 * The register page.
 */
public interface RegisterView extends BaseLoginView {
    void showUserHasExitStatus();
}
