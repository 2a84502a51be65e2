package com.fenletix.core.oaid;

/**
 * Result of one OAID lookup: exactly one of the two methods is called.
 */
public interface OaidCallback {

    /**
     * @param oaid open anonymous device id
     * @param vaid vendor anonymous id ("" when the source has none)
     * @param aaid application anonymous id ("" when the source has none)
     */
    void onSuccess(String oaid, String vaid, String aaid);

    /**
     * No source gave an id.
     */
    void onFailed();
}
