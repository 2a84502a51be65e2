package com.fenletix.core.util.env.utils.callback;

/**
 * Answer of an asynchronous device read (network type, sensors): no value, or the value read.
 */
public interface AsynchronousCallback {
    void onSuccess(String... obj);
}
