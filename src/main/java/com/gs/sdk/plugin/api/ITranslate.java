/*
 * translate returns nothing, so any result comes back outside this call.
 */
package com.gs.sdk.plugin.api;

import com.gs.sdk.IPlugin;
import com.gs.sdk.params.TranslateParams;

/**
 * Translate plugin (type 9).
 */
public interface ITranslate extends IPlugin {

    void translate(TranslateParams translateParams);
}
