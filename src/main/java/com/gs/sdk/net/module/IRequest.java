package com.gs.sdk.net.module;

import com.gs.sdk.base.ISDKListener;
import com.gs.sdk.params.PayParams;

/**
 * Requests to the publisher's server: login verification of a channel's auth result, and order
 * creation before a payment. Results are reported to the given listener.
 */
public interface IRequest {

    /**
     * Verifies the channel's login result (its JSON string) with the server.
     */
    void checkAuthResult(String result, ISDKListener listener);

    /**
     * Creates the server order for the payment described by payParams.
     */
    void checkAuthCreateOrder(PayParams payParams, ISDKListener listener);
}
