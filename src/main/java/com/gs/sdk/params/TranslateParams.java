package com.gs.sdk.params;

/**
 * Request passed through GSTranslate.translate to the translate plugin (type 9). Its content is
 * defined by the plugin.
 */
public class TranslateParams {

    public TranslateParams() {
    }
}
