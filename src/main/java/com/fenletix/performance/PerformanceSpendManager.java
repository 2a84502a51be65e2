/*
 * Times key platform SDK calls and records each duration through
 * PerformanceManager.persistSpendEvent. onCall stamps an elapsed-realtime start into a FIFO queue
 * under a "flow#func" key. onCallBack maps the method_* callback name back to its call name and
 * takes the oldest start for that key. It then reports the elapsed time with the callback result.
 * The queues let overlapping calls of the same function be paired oldest first.
 */
package com.fenletix.performance;

import android.os.SystemClock;

import com.gs.sdk.GSPerformanceAdapter;
import com.fenletix.core.util.log.GSLogger;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class PerformanceSpendManager extends GSPerformanceAdapter {
    private static final String TAG = "GSPerformanceSpend";
    private static final String PLATFORM_FLOW = "platform";

    /**
     * Only these call names are timed, and only on the "platform" flow.
     */
    private static final Set<String> KEY_FLOW_CALLS = buildKeyFlowCalls();
    private static final Set<String> CALLBACK_METHODS = buildCallbackMethods();
    /**
     * Maps each callback name to the call it completes, e.g. "method_auth_user" to "authUser", so
     * both ends build the same key.
     */
    private static final Map<String, String> CALLBACK_TO_CALL = buildCallbackToCall();
    /**
     * Holds the pending start times per key; entries exist only while a key has unmatched calls.
     */
    private final ConcurrentHashMap<String, Queue<Long>> startTimes = new ConcurrentHashMap<String, Queue<Long>>();

    public PerformanceSpendManager() {
        // The performance manager is initialised with an empty config map whenever this adapter is
        // created.
        PerformanceManager.getInstance().init(new HashMap<String, Object>());
    }

    @Override
    public void onCall(String flow, String func, Map<String, Object> params) {
        if (!isTrackedCall(flow, func)) {
            return;
        }

        String flowKey = buildFlowKey(flow, func);
        long startTime = SystemClock.elapsedRealtime();
        offerStartTime(flowKey, startTime);

        if (!needsCallback(func)) {
            reportSpend(flow, func, startTime, 0L, "");
            pollStartTime(flowKey);
        }
    }

    @Override
    public void onCallBack(String flow, String func, String result) {
        if (!isTrackedCallback(flow, func)) {
            return;
        }

        String callName = normalizeCallbackFuncName(func);
        String flowKey = buildFlowKey(flow, callName);
        // A callback with no queued start, e.g. a second callback for one call, is logged and
        // ignored.
        Long startTime = pollStartTime(flowKey);
        if (startTime == null) {
            GSLogger.d(TAG, "missing start time for " + flowKey);
            return;
        }

        long endTime = SystemClock.elapsedRealtime();
        // Clamped so a negative duration is never reported; start 1000 ms and end 1350 ms give
        // 350.
        long spend = Math.max(0L, endTime - startTime.longValue());
        reportSpend(flow, callName, startTime.longValue(), spend, result);
    }

    /**
     * Nulls become empty strings before persisting; a non-zero return code is only logged.
     */
    private void reportSpend(String flow, String func, long startTime, long spend, String extra) {
        int code = PerformanceManager.getInstance().persistSpendEvent(
                safe(flow),
                safe(func),
                startTime,
                spend,
                safe(extra));
        if (code != 0) {
            GSLogger.d(TAG, "markEvent failed, code=" + code
                    + ", flow=" + flow + ":" + func);
        }
    }

    private boolean isTrackedCall(String flow, String func) {
        return PLATFORM_FLOW.equals(flow) && KEY_FLOW_CALLS.contains(func);
    }

    private boolean isTrackedCallback(String flow, String func) {
        return PLATFORM_FLOW.equals(flow) && CALLBACK_METHODS.contains(func);
    }

    private boolean needsCallback(String func) {
        return !"enterGame".equals(func) && !"createRole".equals(func) && !"levelUp".equals(func);
    }

    private String normalizeCallbackFuncName(String func) {
        String call = CALLBACK_TO_CALL.get(func);
        return call != null ? call : func;
    }

    private String buildFlowKey(String flow, String func) {
        return flow + "#" + func;
    }

    /**
     * Synchronized with pollStartTime so an offer cannot land in a queue that a concurrent poll is
     * about to remove, which would lose that start time.
     */
    private synchronized void offerStartTime(String flowKey, long startTime) {
        Queue<Long> queue = startTimes.get(flowKey);
        if (queue == null) {
            Queue<Long> created = new ConcurrentLinkedQueue<Long>();
            Queue<Long> old = startTimes.putIfAbsent(flowKey, created);
            queue = old != null ? old : created;
        }
        queue.offer(Long.valueOf(startTime));
    }

    private synchronized Long pollStartTime(String flowKey) {
        Queue<Long> queue = startTimes.get(flowKey);
        if (queue == null) {
            return null;
        }

        Long startTime = queue.poll();
        // Dropping emptied queues keeps the map from growing; the two-argument remove only removes
        // the key if that same queue is still mapped.
        if (queue.isEmpty()) {
            startTimes.remove(flowKey, queue);
        }
        return startTime;
    }

    /**
     * The built sets and map are wrapped unmodifiable, so these shared statics cannot be changed
     * after class load.
     */
    private static Set<String> buildKeyFlowCalls() {
        Set<String> set = new HashSet<String>();
        set.add("init");
        set.add("login");
        set.add("authUser");
        set.add("pay");
        set.add("logout");
        set.add("exitApp");
        return Collections.unmodifiableSet(set);
    }

    private static Set<String> buildCallbackMethods() {
        Set<String> set = new HashSet<String>();
        set.add("method_init");
        set.add("method_login");
        set.add("method_auth_user");
        set.add("method_pay");
        set.add("method_logout");
        set.add("method_exit");
        return Collections.unmodifiableSet(set);
    }

    private static Map<String, String> buildCallbackToCall() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("method_init", "init");
        map.put("method_login", "login");
        map.put("method_auth_user", "authUser");
        map.put("method_pay", "pay");
        map.put("method_logout", "logout");
        map.put("method_exit", "exitApp");
        return Collections.unmodifiableMap(map);
    }

    /**
     * Used so no null reaches persistSpendEvent.
     */
    private String safe(String value) {
        return value == null ? "" : value;
    }
}
