package com.fenletix.supremesdk.listener;

/**
 * Global result callback of the UI SDK: login 1000/1001/1002, logout 1003, exit 1004/1007,
 * switch 1005/1006, pay 2000/2001/2002, bind 3000/3001/3002, events 4000, network records 5000,
 * risk data 10005.
 */
public interface SupremeCallBack {
    void onResult(int code, String message);
}
