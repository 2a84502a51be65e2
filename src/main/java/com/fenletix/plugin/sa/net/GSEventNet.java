/*
 * Singleton entry point that turns a URL, a payload and a transform listener into a
 * GSSafeHttpCoreTask and queues it on ThreadCorePoolManager.
 */
package com.fenletix.plugin.sa.net;

import com.fenletix.plugin.sa.net.http.CallBackListener;
import com.fenletix.plugin.sa.net.http.GSCallbackListener;
import com.fenletix.plugin.sa.net.http.GSHttpRequest;
import com.fenletix.plugin.sa.net.http.IGSDataTransformListener;
import com.fenletix.plugin.sa.net.http.IHttpRequest;

public class GSEventNet {
    private CallBackListener callBackListener;
    private GSSafeHttpCoreTask safeHttpCoreTask;
    private IHttpRequest httpRequest;

    /**
     * Holder idiom: the instance is built on the first getInstance call, and JVM class
     * initialisation makes that thread-safe.
     */
    private static final class InstanceHolder {
        static final GSEventNet instance = new GSEventNet();
    }

    public static GSEventNet getInstance() {
        return GSEventNet.InstanceHolder.instance;
    }

    public synchronized <T, M> void sendSafeRequest(String url, T data, IGSDataTransformListener listener) {
        // Each call builds a fresh request and callback; the fields keep only the latest ones, and
        // synchronized stops concurrent calls from interleaving.
        httpRequest = new GSHttpRequest();
        callBackListener = new GSCallbackListener<T>(listener);
        safeHttpCoreTask = new GSSafeHttpCoreTask<T>(url, data, httpRequest, callBackListener);
        ThreadCorePoolManager.getInstance().addTask(safeHttpCoreTask);
    }
}
