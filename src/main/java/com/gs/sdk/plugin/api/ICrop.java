package com.gs.sdk.plugin.api;

import android.app.Activity;

/**
 * Image crop plugin (type 14): picks an image and crops it to width x height at the
 * radioWidth:radioHeight aspect.
 */
public interface ICrop {

    void cropWithGallery(Activity activity, int width, int height, int radioWidth, int radioHeight);

    void cropWithPhoto(Activity activity, int width, int height, int radioWidth, int radioHeight);
}
