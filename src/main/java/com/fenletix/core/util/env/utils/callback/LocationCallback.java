package com.fenletix.core.util.env.utils.callback;

/**
 * Answer of the client IP / region lookup: the server's data as JSON text, or why it failed.
 */
public interface LocationCallback {
    void onSuccess(String json);

    void onFailed(String msg);
}
