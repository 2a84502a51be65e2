package com.fenletix.supremesdk.listener;

/**
 * The account (password) login page.
 */
public interface AccountView extends BaseLoginView {
}
