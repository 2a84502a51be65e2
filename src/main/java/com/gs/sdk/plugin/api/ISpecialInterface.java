package com.gs.sdk.plugin.api;

import android.content.Context;

import com.fenletix.core.util.dev.SDKParams;

/**
 * Channel-specific functions reached by key, such as "platform:accountInfo".
 */
public interface ISpecialInterface {

    void callSpecailFunc(Context context, String key, SDKParams params);
}
