package com.gs.sdk.net.module.data;

/**
 * Common head of a server reply, read with fastjson: {"code": 0, ...}. Code 0 means success; a
 * reply without "code" reads as 0.
 */
public class BaseResult {

    private int code;

    public BaseResult() {
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
