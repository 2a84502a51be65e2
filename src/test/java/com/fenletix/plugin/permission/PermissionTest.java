/*
 * Calls the permission plugin through FENLETIX.call and follows the request as the player and the
 * system would answer it. The shadow application's grants and denials decide the answers, which
 * are fed back to the game activity's onRequestPermissionsResult. The plugin's result then reaches
 * the listener from PlayerSession. Further cases check that an empty list is refused before any
 * dialog or system request, and that openSetting opens the app's details page.
 */
package com.fenletix.plugin.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fenletix.supreme.PlayerSession;
import com.gs.sdk.FENLETIX;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;

/** The game's permission calls, through the start, answered by the permission plugin. */
public class PermissionTest extends PlayerSession {

    /**
     * Wraps a JSON array string, passed as text, under the "permissions" key the plugin reads.
     */
    private static Map<String, Object> permissions(String list) {
        Map<String, Object> params = new HashMap<>();
        params.put("permissions", list);
        return params;
    }

    @Test
    public void aRequestShowsTheGroupsThenAsksTheSystemAndTheGameGetsEachAnswer() throws Exception {
        // Grants CAMERA and denies READ_CONTACTS on the shadow application; checkSelfPermission
        // reads these states later to build the system's answers.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS);
        Activity game = FENLETIX.getInstance().getContext();

        FENLETIX.getInstance().call("permission", "request",
                permissions("[\"android.permission.CAMERA\",\"android.permission.READ_CONTACTS\"]"));
        // Runs the main-thread work the call posted, so the dialog is showing before it is
        // fetched.
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        GridView grid = dialog.findViewById(R.id.fenletix_permission_gridview);
        // One grid entry per requested permission, in request order: position 0 is the camera
        // entry and 1 the contacts entry.
        assertEquals(2, grid.getAdapter().getCount());
        View camera = grid.getAdapter().getView(0, null, grid);
        assertEquals("相机", ((TextView) camera.findViewById(R.id.fenletix_permission_item_name)).getText().toString());
        View contacts = grid.getAdapter().getView(1, null, grid);
        assertEquals("通讯录", ((TextView) contacts.findViewById(R.id.fenletix_permission_item_name)).getText().toString());
        // No system request is made until the player taps OK.
        assertNull(shadowOf(game).getLastRequestedPermission());

        tap(dialog, R.id.fenletix_btn_ok);
        ShadowActivity.PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
        // The request code 1001 is passed back unchanged to onRequestPermissionsResult below, as
        // the system does.
        assertEquals(1001, asked.requestCode);
        // The system answers with what the player allowed.
        int[] answers = new int[asked.requestedPermissions.length];
        // Each answer is the permission's current state, so index 1, READ_CONTACTS, comes back
        // denied.
        for (int i = 0; i < answers.length; i++) {
            answers[i] = game.checkSelfPermission(asked.requestedPermissions[i]);
        }
        assertEquals(PackageManager.PERMISSION_DENIED, answers[1]);
        // Delivers the answers to the activity as the system would.
        game.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, answers);

        JSONObject result = awaitResult("permission/request");
        assertEquals(0, (int) result.getInteger("code"));
        // The answer is split by outcome: CAMERA under granted and READ_CONTACTS under denied.
        assertEquals("[\"android.permission.CAMERA\"]", result.getJSONObject("data").getJSONArray("granted").toJSONString());
        assertEquals("[\"android.permission.READ_CONTACTS\"]", result.getJSONObject("data").getJSONArray("denied").toJSONString());
    }

    @Test
    public void anEmptyListIsRefusedWithoutAskingAnybody() throws Exception {
        Activity game = FENLETIX.getInstance().getContext();
        // An empty list is answered with code -1, and no system request is made.
        FENLETIX.getInstance().call("permission", "request", permissions("[]"));
        JSONObject result = awaitResult("permission/request");
        assertEquals(-1, (int) result.getInteger("code"));
        assertNull(shadowOf(game).getLastRequestedPermission());
    }

    @Test
    public void openSettingOpensTheAppsSettingsPage() {
        Activity game = FENLETIX.getInstance().getContext();
        FENLETIX.getInstance().call("permission", "openSetting", new HashMap<>());
        Intent page = shadowOf(game).getNextStartedActivity();
        // The intent opens the app-details settings action for this package's URI, "package:"
        // followed by the package name.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, page.getAction());
        assertEquals("package:" + game.getPackageName(), page.getDataString());
    }
}
