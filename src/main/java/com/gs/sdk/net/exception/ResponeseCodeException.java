package com.gs.sdk.net.exception;

import java.io.IOException;

/**
 * A response came back with a status outside 2xx. It is passed to StringCallback.onError in place
 * of the body; the message names the status code.
 */
public class ResponeseCodeException extends IOException {

    private final int code;

    public ResponeseCodeException(int code) {
        super("request failed, response code is: " + code);
        this.code = code;
    }

    /**
     * The HTTP status code of the response.
     */
    public int getCode() {
        return code;
    }
}
