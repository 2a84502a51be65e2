package com.gs.sdk.utils;

import com.gs.sdk.base.ISDKListener;
import com.gs.sdk.net.module.IRequest;
import com.gs.sdk.net.module.fenletix.FENLETIXRequest;
import com.gs.sdk.params.PayParams;

/**
 * Server checks of the SDK: login verification of a channel's auth result and order creation
 * before a payment. A thin singleton that hands both to an IRequest, the server request module
 * (FENLETIXRequest), which reports to the given listener.
 */
public class GSCheckResult {

    private static volatile GSCheckResult instance;

    private IRequest request;

    private GSCheckResult() {
    }

    public static GSCheckResult getInstance() {
        if (instance == null) {
            synchronized (GSCheckResult.class) {
                if (instance == null) {
                    instance = new GSCheckResult();
                }
            }
        }
        return instance;
    }

    /**
     * The request module is built on first use, because it reads the app and channel IDs from
     * the SDK params, which are loaded only once the SDK has started.
     */
    private synchronized IRequest getRequest() {
        if (request == null) {
            request = new FENLETIXRequest();
        }
        return request;
    }

    /**
     * Sends the channel's login result (its JSON string) to the server for verification.
     */
    public void checkAuthResult(String result, ISDKListener listener) {
        getRequest().checkAuthResult(result, listener);
    }

    /**
     * Asks the server to create the order for payParams.
     */
    public void checkAuthCreateOrder(PayParams payParams, ISDKListener listener) {
        getRequest().checkAuthCreateOrder(payParams, listener);
    }
}
