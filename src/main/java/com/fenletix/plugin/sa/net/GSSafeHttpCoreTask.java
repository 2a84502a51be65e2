/*
 * Runnable that gives an IHttpRequest its URL, listener and JSON body at construction and executes
 * it when a pool thread runs the task.
 */
package com.fenletix.plugin.sa.net;

import com.gs.sdk.FENLETIX;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.fenletix.plugin.sa.net.http.CallBackListener;
import com.fenletix.plugin.sa.net.http.IHttpRequest;
import com.fenletix.plugin.sa.utils.GSSafeLogger;

import java.util.List;
import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

public class GSSafeHttpCoreTask<T>  implements Runnable, Delayed {

    private final IHttpRequest request;


    public GSSafeHttpCoreTask(String url, T data, IHttpRequest request, CallBackListener listener) {
        this.request = request;
        this.request.setUrl(url);
        this.request.setListener(listener);
        String strData = JSON.toJSONString(data);
        // A List is serialised a second time through JSONArray, and that result replaces the
        // first.
        if (data instanceof List) {
            strData = JSONArray.toJSONString(data);
        }
        this.request.setData(strData);
    }

    @Override
    public void run() {

        try {
            GSSafeLogger.logCore("核心事件网络请求开始：" + request);
            request.execute();
        } catch (Exception e) {
            GSSafeLogger.logCore(FENLETIX.getInstance().printErrorInfo(e));
        }

    }

    @Override
    public long getDelay(TimeUnit unit) {
        // The delay is always zero and compareTo ranks all tasks equal, so a Delayed-aware queue
        // treats every task as ready and unordered.
        return unit.convert(0, TimeUnit.MILLISECONDS);
    }

    @Override
    public int compareTo(Delayed o) {
        return 0;
    }
}
