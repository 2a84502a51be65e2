package com.fenletix.core.util.env.utils.callback;

/**
 * Called on the main thread once the environment collection has finished or timed out.
 */
public interface EnvCallback {
    void onSuccess();
}
