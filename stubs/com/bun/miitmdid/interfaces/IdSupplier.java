// Stand-in for com.bun.miitmdid.interfaces.IdSupplier of the MSA OAID SDK 2.x (the "oaid_sdk"
// aar, which is not on Maven Central).
package com.bun.miitmdid.interfaces;

public interface IdSupplier {

    boolean isSupported();

    boolean isLimited();

    String getOAID();

    String getVAID();

    String getAAID();

    boolean isSupportRequestOAIDPermission();
}
