/*
 * Holds one alert subscription: an on/off flag, the set of alert type strings it accepts, and two
 * flags that say whether alert payloads carry context and stack data. A null or empty event set
 * falls back to a fixed six-type default. So does a comma list that yields no names. As a result,
 * a subscription always has at least one type to match.
 */
package com.fenletix.performance.model;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class AlertSubscription {
    private static final Set<String> DEFAULT_EVENTS = Collections.unmodifiableSet(
            new LinkedHashSet<>(Arrays.asList(
                    "high_temp",
                    "jank",
                    "cpu_spike",
                    "memory_pressure",
                    "low_fps",
                    "anr"
            ))
    );

    private final boolean enabled;
    private final Set<String> events;
    private final boolean includeContext;
    private final boolean includeStack;

    public AlertSubscription(boolean enabled, Set<String> events, boolean includeContext, boolean includeStack) {
        this.enabled = enabled;
        // A null or empty set is replaced by the shared unmodifiable default. A non-empty set is
        // kept by reference, so later changes to the caller's set change what accepts matches.
        this.events = events == null || events.isEmpty() ? DEFAULT_EVENTS : events;
        this.includeContext = includeContext;
        this.includeStack = includeStack;
    }

    public static AlertSubscription disabled() {
        return new AlertSubscription(false, DEFAULT_EVENTS, true, false);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isIncludeContext() {
        return includeContext;
    }

    public boolean isIncludeStack() {
        return includeStack;
    }

    /**
     * Matching is exact and case-sensitive against type strings such as the alertType values set
     * by PerformanceAlert's factories.
     */
    public boolean accepts(String type) {
        return events.contains(type);
    }

    public static Set<String> defaultEvents() {
        return DEFAULT_EVENTS;
    }

    /**
     * For example, " jank, ,anr " yields "jank" and "anr". Blank pieces are dropped, duplicates
     * collapse, and first-seen order is kept. Input made only of commas and spaces returns the
     * defaults.
     */
    public static Set<String> parseEvents(String raw) {
        Set<String> values = new LinkedHashSet<>();
        if (raw == null || raw.trim().isEmpty()) {
            return DEFAULT_EVENTS;
        }
        String[] parts = raw.split(",");
        for (String part : parts) {
            String value = part.trim();
            if (!value.isEmpty()) {
                values.add(value);
            }
        }
        return values.isEmpty() ? DEFAULT_EVENTS : values;
    }
}
