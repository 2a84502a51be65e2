package com.gs.sdk.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Tracks the app's activities, fed by the SDK's ActivityLifecycleCallbacks: the most recently
 * created, started or resumed one is the top. Only weak references are held, so a tracked activity
 * is never kept alive by this class.
 */
public class GSActivityUtils {

    /**
     * Oldest first, top last. Cleared references are dropped whenever the list is walked.
     */
    private static final List<WeakReference<Activity>> ACTIVITIES = new ArrayList<>();

    /**
     * Moves the activity to the top, adding it when it is not tracked yet. Null is ignored.
     */
    public static void setTopActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        synchronized (ACTIVITIES) {
            remove(activity);
            ACTIVITIES.add(new WeakReference<>(activity));
        }
    }

    /**
     * The topmost activity that is still alive. When none is alive, the topmost one not yet
     * collected (it may be finishing); null when nothing is tracked.
     */
    public static Activity getTopActivity() {
        synchronized (ACTIVITIES) {
            Activity fallback = null;
            for (int i = ACTIVITIES.size() - 1; i >= 0; i--) {
                Activity activity = ACTIVITIES.get(i).get();
                if (activity == null) {
                    ACTIVITIES.remove(i);
                    continue;
                }
                if (isActivityAlive(activity)) {
                    return activity;
                }
                if (fallback == null) {
                    fallback = activity;
                }
            }
            return fallback;
        }
    }

    /**
     * Stops tracking the activity (called when it is destroyed).
     */
    public static void removeActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        synchronized (ACTIVITIES) {
            remove(activity);
        }
    }

    /**
     * True for a non-null activity that is neither finishing nor destroyed.
     */
    public static boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * Finishes every tracked activity, top first, and forgets them all. With isLoadAnim false the
     * exit transitions are turned off.
     */
    public static void finishAllActivities(boolean isLoadAnim) {
        List<Activity> activities = snapshot();
        synchronized (ACTIVITIES) {
            ACTIVITIES.clear();
        }
        for (int i = activities.size() - 1; i >= 0; i--) {
            finish(activities.get(i), isLoadAnim);
        }
    }

    /**
     * Finishes every tracked activity whose class is exactly clazz. Called by reflection, by
     * name, from GSWrapperWeb.closeWebView.
     */
    public static void finishActivity(Class<?> clazz) {
        if (clazz == null) {
            return;
        }
        for (Activity activity : snapshot()) {
            if (clazz.equals(activity.getClass())) {
                finish(activity, true);
            }
        }
    }

    private static void finish(Activity activity, boolean isLoadAnim) {
        if (activity.isFinishing()) {
            return;
        }
        activity.finish();
        if (!isLoadAnim) {
            activity.overridePendingTransition(0, 0);
        }
    }

    /**
     * The live referents, oldest first, taken under the lock so that finishing (which calls back
     * into removeActivity) does not change the list being walked.
     */
    private static List<Activity> snapshot() {
        List<Activity> activities = new ArrayList<>();
        synchronized (ACTIVITIES) {
            Iterator<WeakReference<Activity>> it = ACTIVITIES.iterator();
            while (it.hasNext()) {
                Activity activity = it.next().get();
                if (activity == null) {
                    it.remove();
                } else {
                    activities.add(activity);
                }
            }
        }
        return activities;
    }

    /**
     * Drops the entries of this activity and every cleared entry. Callers hold the lock.
     */
    private static void remove(Activity activity) {
        Iterator<WeakReference<Activity>> it = ACTIVITIES.iterator();
        while (it.hasNext()) {
            Activity tracked = it.next().get();
            if (tracked == null || tracked == activity) {
                it.remove();
            }
        }
    }
}
