package com.fenletix.plugin.sa;

import android.app.Activity;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.Window;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenletix.core.util.log.GSLogger;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Collects the player's taps and swipes on one activity's window. It puts a proxy in front of the
 * window's Window.Callback, so it sees every touch before the views do (a touch listener on the
 * decor view would miss touches that a child view consumes) and passes each call on unchanged.
 * A finished swipe is reported through onSwipe; release uploads everything collected as one JSON
 * string through onTouchDataUpload and puts the original callback back.
 */
public class GSClickManager {
    private static final String TAG = "FENLETIX-Touch";

    /** Gestures kept for one upload; the oldest is dropped beyond this. */
    private static final int MAX_TOUCHES = 200;
    /** Samples kept per gesture; later moves still update the end point. */
    private static final int MAX_POINTS_PER_TOUCH = 100;

    private static volatile GSClickManager instance;

    private Window window;
    private Window.Callback originalCallback;
    private Window.Callback proxyCallback;
    private TouchCallback callback;
    private int touchSlop;
    private int screenWidth;
    private int screenHeight;
    private boolean collecting;
    /** Uptime after which touches are no longer recorded; 0 means no limit. */
    private long deadlineUptime;

    private final List<JSONObject> touches = new ArrayList<>();
    private Gesture current;

    public static GSClickManager getInstance() {
        if (instance == null) {
            synchronized (GSClickManager.class) {
                if (instance == null) {
                    instance = new GSClickManager();
                }
            }
        }
        return instance;
    }

    /**
     * Hooks the activity's window. A previous hook is released (and its data uploaded) first.
     * Without an activity, a window or a window callback it reports onError and hooks nothing.
     */
    public synchronized void initClickManager(Activity activity, TouchCallback callback) {
        release();
        this.callback = callback;
        Window w = activity != null ? activity.getWindow() : null;
        if (w == null || w.getCallback() == null) {
            reportError("No activity window to collect touches from");
            return;
        }
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        window = w;
        originalCallback = w.getCallback();
        proxyCallback = (Window.Callback) Proxy.newProxyInstance(Window.Callback.class.getClassLoader(),
                new Class<?>[]{Window.Callback.class}, new CallbackHandler(originalCallback));
        w.setCallback(proxyCallback);
        GSLogger.d(TAG, "Touch collector attached to " + activity.getClass().getName());
    }

    /**
     * Starts recording touches for timeoutMs (0 or less: until release). Needs initClickManager
     * first; otherwise it reports onError.
     */
    public synchronized void startCollecting(long timeoutMs) {
        if (proxyCallback == null) {
            reportError("Touch collector not initialised");
            return;
        }
        collecting = true;
        deadlineUptime = timeoutMs > 0 ? SystemClock.uptimeMillis() + timeoutMs : 0;
        GSLogger.i(TAG, "Start collecting touches, timeout: " + timeoutMs + "ms");
    }

    /**
     * Stops recording, uploads what was collected (nothing when empty), restores the window's
     * original callback when the proxy is still the one installed, and drops the callback.
     * Calling it again does nothing.
     */
    public synchronized void release() {
        collecting = false;
        current = null;
        if (!touches.isEmpty() && callback != null) {
            JSONObject all = new JSONObject();
            all.put("screen_width", screenWidth);
            all.put("screen_height", screenHeight);
            all.put("count", touches.size());
            all.put("touches", new JSONArray(new ArrayList<Object>(touches)));
            try {
                callback.onTouchDataUpload(all.toJSONString());
            } catch (Exception e) {
                GSLogger.e(TAG, "Error in touch upload callback", e);
            }
        }
        touches.clear();
        // If someone wrapped the callback after us, the proxy stays in their chain but records
        // nothing more, since collecting is false.
        if (window != null && window.getCallback() == proxyCallback) {
            window.setCallback(originalCallback);
        }
        window = null;
        originalCallback = null;
        proxyCallback = null;
        callback = null;
    }

    private void reportError(String error) {
        GSLogger.w(TAG, error);
        if (callback != null) {
            callback.onError(error);
        }
    }

    /**
     * Follows the primary pointer from ACTION_DOWN to ACTION_UP; a cancelled gesture is dropped.
     */
    private synchronized void onTouch(MotionEvent event) {
        if (!collecting) {
            return;
        }
        if (deadlineUptime > 0 && event.getEventTime() > deadlineUptime) {
            collecting = false;
            current = null;
            return;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                current = new Gesture(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (current != null) {
                    for (int h = 0; h < event.getHistorySize(); h++) {
                        current.add(event.getHistoricalX(0, h), event.getHistoricalY(0, h),
                                event.getHistoricalEventTime(h), event.getHistoricalPressure(0, h),
                                event.getHistoricalTouchMajor(0, h), event.getHistoricalTouchMinor(0, h));
                    }
                    current.add(event);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (current != null) {
                    current.add(event);
                    finish(current);
                    current = null;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                current = null;
                break;
            default:
                break;
        }
    }

    private void finish(Gesture g) {
        float distance = (float) Math.hypot(g.endX - g.startX, g.endY - g.startY);
        long duration = g.endTime - g.downTime;
        boolean swipe = distance > touchSlop;
        long downWallTime = toWallTime(g.downTime);

        JSONObject touch = new JSONObject();
        touch.put("type", swipe ? "swipe" : "click");
        touch.put("start_x", g.startX);
        touch.put("start_y", g.startY);
        touch.put("end_x", g.endX);
        touch.put("end_y", g.endY);
        touch.put("distance", distance);
        touch.put("duration", duration);
        touch.put("timestamp", downWallTime);
        touch.put("points", g.points);
        touch.put("times", g.times);
        touch.put("pressure", g.pressure);
        touch.put("area", g.area);
        touches.add(touch);
        if (touches.size() > MAX_TOUCHES) {
            touches.remove(0);
        }

        if (swipe && callback != null) {
            float[] pressure = new float[g.pressure.size()];
            long[] area = new long[g.area.size()];
            for (int i = 0; i < pressure.length; i++) {
                pressure[i] = g.pressure.getFloatValue(i);
                area[i] = g.area.getLongValue(i);
            }
            callback.onSwipe(g.startX, g.startY, g.endX, g.endY, duration, downWallTime, pressure, area);
        }
    }

    /** MotionEvent times are uptime milliseconds; this turns one into wall-clock milliseconds. */
    private static long toWallTime(long uptimeMillis) {
        return System.currentTimeMillis() - SystemClock.uptimeMillis() + uptimeMillis;
    }

    /**
     * One gesture of the primary pointer: points as x,y pairs, times in ms from the down event,
     * pressure, and contact area (ellipse of the touch major/minor axes, in square pixels).
     */
    private static final class Gesture {
        final long downTime;
        final float startX;
        final float startY;
        float endX;
        float endY;
        long endTime;
        final JSONArray points = new JSONArray();
        final JSONArray times = new JSONArray();
        final JSONArray pressure = new JSONArray();
        final JSONArray area = new JSONArray();

        Gesture(MotionEvent down) {
            downTime = down.getEventTime();
            startX = down.getX();
            startY = down.getY();
            add(down);
        }

        void add(MotionEvent e) {
            add(e.getX(), e.getY(), e.getEventTime(), e.getPressure(), e.getTouchMajor(), e.getTouchMinor());
        }

        void add(float x, float y, long time, float p, float major, float minor) {
            endX = x;
            endY = y;
            endTime = time;
            if (times.size() >= MAX_POINTS_PER_TOUCH) {
                return;
            }
            points.add(x);
            points.add(y);
            times.add(time - downTime);
            pressure.add(p);
            area.add(Math.round(Math.PI * major * minor / 4));
        }
    }

    /**
     * Passes every Window.Callback call on to the original callback, after recording touches.
     */
    private final class CallbackHandler implements InvocationHandler {
        private final Window.Callback target;

        CallbackHandler(Window.Callback target) {
            this.target = target;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if (method.getDeclaringClass() == Object.class) {
                switch (method.getName()) {
                    case "equals":
                        return proxy == args[0];
                    case "hashCode":
                        return System.identityHashCode(proxy);
                    default:
                        return "GSClickManager proxy for " + target;
                }
            }
            if ("dispatchTouchEvent".equals(method.getName()) && args != null && args[0] instanceof MotionEvent) {
                try {
                    onTouch((MotionEvent) args[0]);
                } catch (Exception e) {
                    GSLogger.e(TAG, "Error recording touch", e);
                }
            }
            try {
                return method.invoke(target, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }
    }
}
