package com.gs.sdk.plugin.api;

import android.app.Activity;

/**
 * In-app store review plugin (type 20). It reports the review's end on method_evaluate.
 */
public interface IEvaluate {

    void showEvaluate(Activity activity);
}
