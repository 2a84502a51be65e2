package com.gs.sdk.params;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Pre-event steps reported by the game (analytics track type "1") for the CN analytics set:
 * each step id is kept with its step name, in the order the steps first arrived.
 * GSWrapperAnalytics records a step here before GSAnalytics.preEvent(stepId) is dispatched.
 */
public class PreEventCN {

    private final Map<String, String> stepMap = new LinkedHashMap<>();

    private static final class InstanceHolder {
        private static final PreEventCN instance = new PreEventCN();
    }

    public static PreEventCN getInstance() {
        return InstanceHolder.instance;
    }

    private PreEventCN() {
    }

    /**
     * Records a step. A step id seen before keeps its place and takes the new name.
     */
    public void addValueToMap(String stepId, String stepName) {
        synchronized (stepMap) {
            stepMap.put(stepId, stepName);
        }
    }
}
