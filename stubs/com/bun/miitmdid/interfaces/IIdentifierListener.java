// Stand-in for com.bun.miitmdid.interfaces.IIdentifierListener of the MSA OAID SDK 2.x (the
// "oaid_sdk" aar, which is not on Maven Central).
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {

    void onSupport(IdSupplier supplier);
}
