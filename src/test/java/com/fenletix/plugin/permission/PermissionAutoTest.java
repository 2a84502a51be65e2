/*
 * Sets GS_Permission_Auto in the develop params before PlayerSession's startup, so the SDK's init
 * itself shows the permission dialog. The test checks that the dialog lists one entry, taps OK,
 * and checks that READ_MEDIA_IMAGES is in the system request while INTERNET is not.
 */
package com.fenletix.plugin.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.widget.GridView;

import com.fenletix.supreme.PlayerSession;
import com.gs.sdk.FENLETIX;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** With GS_Permission_Auto on, the plugin asks for the manifest's runtime permissions at init. */
public class PermissionAutoTest extends PlayerSession {

    /**
     * The flag must be set before super.startGame, which is where init runs.
     */
    @Override
    public void startGame() throws Exception {
        FENLETIX.getInstance().getDevelopParams().put("GS_Permission_Auto", "1");
        super.startGame();
    }

    @Test
    public void initAsksForTheManifestsRuntimePermissions() throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(1, ((GridView) dialog.findViewById(R.id.fenletix_permission_gridview)).getAdapter().getCount());
        tap(dialog, R.id.fenletix_btn_ok);
        ShadowActivity.PermissionsRequest asked = shadowOf(FENLETIX.getInstance().getContext()).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.READ_MEDIA_IMAGES));
        // INTERNET is a normal permission granted at install, so it is not part of a runtime
        // request.
        assertTrue(!Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.INTERNET));
    }
}
