package com.gs.sdk.plugin.api;

/**
 * Sub-package (cps) id plugin (type 19; several may be loaded).
 */
public interface ICps {

    /**
     * The media's cps id; "101", "102" and "103" do not count as media ids.
     */
    String getAdvertiseCpsId();

    String getCpsID();
}
