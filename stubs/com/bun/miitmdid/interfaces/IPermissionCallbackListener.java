// Stand-in for com.bun.miitmdid.interfaces.IPermissionCallbackListener of the MSA OAID SDK 2.x
// (the "oaid_sdk" aar, which is not on Maven Central). It is only passed through.
package com.bun.miitmdid.interfaces;

public interface IPermissionCallbackListener {
}
