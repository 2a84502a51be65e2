package com.fenletix.core.oaid.common;

import android.content.Context;

/**
 * One OAID source (a vendor service or an MSA SDK), as handed out by OaidFactory.
 */
public interface OaidApi {

    /**
     * Whether this source can answer on the current device.
     */
    boolean support(Context context);

    /**
     * Starts the lookup; the id (or "" on failure) reaches the observer through onOaidLoaded.
     */
    void getOaid(Context context, IOaidObserver observer);

    /**
     * Duration of the last lookup in nanoseconds.
     */
    long getGetTime();

    /**
     * Source name; also the prefix of the cache key (name + "_oaid").
     */
    String getName();
}
