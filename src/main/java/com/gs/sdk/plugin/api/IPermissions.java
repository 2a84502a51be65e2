package com.gs.sdk.plugin.api;

import android.app.Activity;

/**
 * Runtime permission plugin (type 12).
 */
public interface IPermissions {

    /**
     * The permission result the game activity received, forwarded by GSPermission.
     */
    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                    int[] grantResults);

    /**
     * Whether the plugin asks for its permissions by itself (GS_Permission_Auto = 1).
     */
    void setAutoPermission(boolean autoPermission);

    void openSettingPermission(Activity activity);

    void requestPermissions(Activity activity, int requestCode, String[] permissions);
}
