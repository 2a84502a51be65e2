/*
 * Describes a periodic realtime push: an on/off flag, a minimum interval between sends, and the
 * field names handed to PerformanceSnapshot.toMap. shouldDispatch and markDispatched act as a
 * throttle. A caller checks, sends, then marks, using the same clock for both calls.
 */
package com.fenletix.performance.model;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class RealtimeSubscription {
    private static final Set<String> DEFAULT_FIELDS = Collections.unmodifiableSet(
            new LinkedHashSet<>(Arrays.asList("fps", "cpu", "memory", "temperature", "tool", "sceneId", "timestamp"))
    );

    private final boolean enabled;
    private final long intervalMs;
    private final Set<String> fields;
    /**
     * Starts at 0, so the first shouldDispatch call with now of at least intervalMs returns true.
     */
    private volatile long lastDispatchAt;

    public RealtimeSubscription(boolean enabled, long intervalMs, Set<String> fields) {
        this.enabled = enabled;
        this.intervalMs = intervalMs;
        this.fields = fields == null || fields.isEmpty() ? DEFAULT_FIELDS : fields;
    }

    public static RealtimeSubscription disabled() {
        return new RealtimeSubscription(false, 1000L, DEFAULT_FIELDS);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public Set<String> getFields() {
        return fields;
    }

    public long getLastDispatchAt() {
        return lastDispatchAt;
    }

    public boolean shouldDispatch(long now) {
        // For example, with an interval of 1000 and a last dispatch at 5000, now 5999 returns
        // false and 6000 returns true. The enabled flag is not consulted here.
        return now - lastDispatchAt >= intervalMs;
    }

    public void markDispatched(long now) {
        this.lastDispatchAt = now;
    }

    public static Set<String> defaultFields() {
        return DEFAULT_FIELDS;
    }

    /**
     * Parses the same way as AlertSubscription.parseEvents. Names that toMap does not recognise
     * are kept but add no section.
     */
    public static Set<String> parseFields(String raw) {
        Set<String> values = new LinkedHashSet<>();
        if (raw == null || raw.trim().isEmpty()) {
            return DEFAULT_FIELDS;
        }
        String[] parts = raw.split(",");
        for (String part : parts) {
            String value = part.trim();
            if (!value.isEmpty()) {
                values.add(value);
            }
        }
        return values.isEmpty() ? DEFAULT_FIELDS : values;
    }
}
