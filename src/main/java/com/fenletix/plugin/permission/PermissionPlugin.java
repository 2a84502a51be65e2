/*
 * Asks Android for runtime permissions for the game and reports the outcome as lists of granted
 * and denied permissions. requestPermissions records the request code in pending. Below Android 6
 * it answers at once from the install-time state. Otherwise, on the UI thread, it collects the
 * distinct groups from GROUPS, shows them in a dialog that cannot be cancelled, and asks the
 * system only after its OK button is pressed. The activity's answer must be passed to
 * onRequestPermissionsResult, which drops codes not in pending and removes each code it reports.
 * setAutoPermission sends the manifest's ungranted runtime permissions down the same path.
 */
package com.fenletix.plugin.permission;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gs.sdk.FENLETIX;
import com.gs.sdk.plugin.api.IPermissions;
import com.gs.sdk.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The runtime permission plugin (type 12, driven by GSPermission). A request first shows the
 * permission groups asked for in a dialog, then asks the system through the game's activity; the
 * system's answer, handed on by GSPermission, goes to the game on method_permission with each
 * permission granted or denied.
 */
public class PermissionPlugin implements IPermissions {

    private static final String TAG = "FENLETIX-Permission";

    /**
     * Request code of the request made by itself when GS_Permission_Auto is on.
     */
    private static final int AUTO_REQUEST_CODE = 1000;

    /**
     * The runtime permission groups: each permission's icon and name in the dialog.
     */
    private static final Map<String, Group> GROUPS = new LinkedHashMap<>();

    static {
        // One shared instance per group matters: Group has no equals override, so the dialog's
        // duplicate check compares references, and permissions of the same group collapse into one
        // grid cell only because they map to the same object.
        Group calendar = new Group(R.drawable.fenletix_calendar, "日历");
        Group camera = new Group(R.drawable.fenletix_camera, "相机");
        Group contacts = new Group(R.drawable.fenletix_contacts, "通讯录");
        Group location = new Group(R.drawable.fenletix_location, "位置");
        Group microphone = new Group(R.drawable.fenletix_microphone, "麦克风");
        Group phone = new Group(R.drawable.fenletix_phone, "电话");
        Group sensors = new Group(R.drawable.fenletix_sensors, "传感器");
        Group sms = new Group(R.drawable.fenletix_sms, "短信");
        Group storage = new Group(R.drawable.fenletix_storage, "存储");
        // A permission missing from this map is never shown in the dialog and is never picked by
        // setAutoPermission, though callers may still request it directly.
        GROUPS.put(Manifest.permission.READ_CALENDAR, calendar);
        GROUPS.put(Manifest.permission.WRITE_CALENDAR, calendar);
        GROUPS.put(Manifest.permission.CAMERA, camera);
        GROUPS.put(Manifest.permission.READ_CONTACTS, contacts);
        GROUPS.put(Manifest.permission.WRITE_CONTACTS, contacts);
        GROUPS.put(Manifest.permission.GET_ACCOUNTS, contacts);
        GROUPS.put(Manifest.permission.ACCESS_FINE_LOCATION, location);
        GROUPS.put(Manifest.permission.ACCESS_COARSE_LOCATION, location);
        GROUPS.put(Manifest.permission.ACCESS_BACKGROUND_LOCATION, location);
        GROUPS.put(Manifest.permission.RECORD_AUDIO, microphone);
        GROUPS.put(Manifest.permission.READ_PHONE_STATE, phone);
        GROUPS.put(Manifest.permission.READ_PHONE_NUMBERS, phone);
        GROUPS.put(Manifest.permission.CALL_PHONE, phone);
        GROUPS.put(Manifest.permission.READ_CALL_LOG, phone);
        GROUPS.put(Manifest.permission.WRITE_CALL_LOG, phone);
        GROUPS.put(Manifest.permission.BODY_SENSORS, sensors);
        GROUPS.put(Manifest.permission.SEND_SMS, sms);
        GROUPS.put(Manifest.permission.RECEIVE_SMS, sms);
        GROUPS.put(Manifest.permission.READ_SMS, sms);
        GROUPS.put(Manifest.permission.READ_EXTERNAL_STORAGE, storage);
        GROUPS.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, storage);
        GROUPS.put(Manifest.permission.READ_MEDIA_IMAGES, storage);
        GROUPS.put(Manifest.permission.READ_MEDIA_VIDEO, storage);
        GROUPS.put(Manifest.permission.READ_MEDIA_AUDIO, storage);
    }

    /**
     * Request codes asked by this plugin whose answer has not come yet; other answers the
     * activity gets are not this plugin's.
     */
    private final Set<Integer> pending = Collections.synchronizedSet(new HashSet<Integer>());

    public PermissionPlugin() {
    }

    @Override
    public void setAutoPermission(boolean autoPermission) {
        // Passing false does nothing; nothing already granted or requested is undone.
        if (!autoPermission) {
            return;
        }
        // Without an activity there is nothing to check permissions on or ask through, so the call
        // only logs.
        Activity activity = FENLETIX.getInstance().getContext();
        if (activity == null) {
            LogUtils.d(TAG, "auto permission: no activity");
            return;
        }
        // The manifest's runtime permissions not granted yet.
        List<String> permissions = new ArrayList<>();
        try {
            // GET_PERMISSIONS fills requestedPermissions; it is null when the manifest declares no
            // permissions.
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(),
                    PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                for (String permission : info.requestedPermissions) {
                    // For example, a manifest listing INTERNET, CAMERA and READ_PHONE_STATE with
                    // CAMERA already granted yields only READ_PHONE_STATE; INTERNET is not in
                    // GROUPS.
                    if (GROUPS.containsKey(permission) && !isGranted(activity, permission)) {
                        permissions.add(permission);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // On failure the list stays empty, so nothing is requested.
            LogUtils.d(TAG, "auto permission: " + e.getMessage());
        }
        if (!permissions.isEmpty()) {
            // The answer reaches the game like any other, with requestCode 1000.
            requestPermissions(activity, AUTO_REQUEST_CODE, permissions.toArray(new String[0]));
        }
    }

    @Override
    public void openSettingPermission(Activity activity) {
        // Opens this app's details page in system settings; a failure to start it is logged and
        // swallowed.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            LogUtils.d(TAG, "open setting failed: " + e.getMessage());
        }
    }

    @Override
    public void requestPermissions(final Activity activity, final int requestCode, final String[] permissions) {
        // Added before either branch because both the immediate pre-Android 6 answer and the later
        // system answer pass through onRequestPermissionsResult, which ignores unknown codes.
        // pending is a set, so two waiting requests with the same code share one entry.
        pending.add(requestCode);
        // Below Android 6 the permissions were granted at install: the answer is what the app has.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Results line up with permissions index by index, as a system answer would.
            int[] grantResults = new int[permissions.length];
            for (int i = 0; i < permissions.length; i++) {
                grantResults[i] = isGranted(activity, permissions[i])
                        ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            }
            // The answer is delivered on the caller's thread before this method returns.
            onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
            return;
        }
        // The dialog and the system request both happen on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<Group> groups = new ArrayList<>();
                for (String permission : permissions) {
                    Group group = GROUPS.get(permission);
                    // For example, READ_CONTACTS, GET_ACCOUNTS and CAMERA give two cells, contacts
                    // then camera, in the order the permissions arrive.
                    if (group != null && !groups.contains(group)) {
                        groups.add(group);
                    }
                }
                // When none of the permissions has a group there is nothing to show, so the system
                // is asked directly.
                if (groups.isEmpty()) {
                    // Activity.requestPermissions exists from Android 6, which the SDK check above
                    // guarantees here.
                    activity.requestPermissions(permissions, requestCode);
                    return;
                }
                showDialog(activity, groups, requestCode, permissions);
            }
        });
    }

    private void showDialog(final Activity activity, final List<Group> groups, final int requestCode,
                            final String[] permissions) {
        final Dialog dialog = new Dialog(activity, R.style.fenletix_permission_dialog);
        dialog.setContentView(R.layout.fenletix_permission_dialog_layout);
        // Back and outside touches cannot close it, so in this code the OK button is the only way
        // to dismiss it.
        dialog.setCancelable(false);
        GridView grid = dialog.findViewById(R.id.fenletix_permission_gridview);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return groups.size();
            }

            @Override
            public Object getItem(int position) {
                return groups.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled convertView is reused, so both the icon and the name are set on every
                // call to avoid showing a previous group.
                View item = convertView != null ? convertView : activity.getLayoutInflater()
                        .inflate(R.layout.fenletix_permission_grid_item, parent, false);
                ((ImageView) item.findViewById(R.id.fenletix_permission_item_img)).setImageResource(groups.get(position).icon);
                ((TextView) item.findViewById(R.id.fenletix_permission_item_name)).setText(groups.get(position).name);
                return item;
            }
        });
        dialog.findViewById(R.id.fenletix_btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The system is asked only after the dialog is gone; the game hears nothing until
                // the activity hands the answer back.
                activity.requestPermissions(permissions, requestCode);
            }
        });
        dialog.show();
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                           int[] grantResults) {
        // remove returns false for codes this plugin did not ask, such as the game's own requests,
        // and for a second answer to the same code.
        if (!pending.remove(requestCode)) {
            return;
        }
        JSONArray granted = new JSONArray();
        JSONArray denied = new JSONArray();
        // For example, permissions [CAMERA, RECORD_AUDIO] with grantResults [PERMISSION_GRANTED]
        // give granted [CAMERA] and denied [RECORD_AUDIO].
        for (int i = 0; i < permissions.length; i++) {
            // An interrupted request has no answer for a permission: it is not granted.
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        JSONObject result = new JSONObject();
        result.put("requestCode", requestCode);
        result.put("granted", granted);
        result.put("denied", denied);
        // The game receives an object such as {"requestCode":1000,"granted":[...],"denied":[...]}.
        FENLETIX.getInstance().onSuccessListenerResult(0, "method_permission", result);
    }

    private static boolean isGranted(Activity activity, String permission) {
        // checkPermission with this process's pid and uid works on every API level, which the
        // pre-Android 6 path needs.
        return activity.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The icon resource and display name of one permission group; it is compared by reference,
     * never by value.
     */
    private static final class Group {
        final int icon;
        final String name;

        Group(int icon, String name) {
            this.icon = icon;
            this.name = name;
        }
    }
}
