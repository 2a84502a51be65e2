package com.gs.sdk.plugin.api;

import com.gs.sdk.IPlugin;

/**
 * Privacy agreement plugin (type 13). Init waits for a method_agreement success before the other
 * plugins start, so openAgreement must end in one.
 */
public interface IAgreement extends IPlugin {

    void loadAgreement();

    void openAgreement();

    void showAgreement();

    void setAgreementToDefault();

    /**
     * Whether the user has accepted the agreement.
     */
    boolean getAgreementState();
}
