package com.gs.sdk.params;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Pre-event steps reported by the game (analytics track type "1") for the HW analytics set:
 * each step id is kept with its step name, in the order the steps first arrived.
 * GSWrapperAnalytics records a step here before GSAnalytics.preEvent(stepId) is dispatched.
 */
public class PreEventHW {

    private final Map<String, String> stepMap = new LinkedHashMap<>();

    private static final class InstanceHolder {
        private static final PreEventHW instance = new PreEventHW();
    }

    public static PreEventHW getInstance() {
        return InstanceHolder.instance;
    }

    private PreEventHW() {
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
