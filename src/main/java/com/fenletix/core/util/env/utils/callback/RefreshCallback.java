package com.fenletix.core.util.env.utils.callback;

/**
 * Called once the battery, VPN and network values have been read again.
 */
public interface RefreshCallback {
    void onSuccess();
}
