/*
 * Watches a content Uri for changes and detects screenshots. On each change that carries a Uri, it
 * looks up the image's DATA path. If the lowercased path contains "screenshot", it reports the
 * path as {"imagePath": path} through FENLETIX's success listener. The observer has to be
 * registered on a content Uri by other code, and the Handler passed in decides which thread runs
 * onChange.
 */
package com.gs.sdk.utils;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

import com.gs.sdk.FENLETIX;

import org.json.JSONObject;

public class ScreenshotObserver extends ContentObserver {

    /**
     * Context whose ContentResolver is used to look up the path of each changed Uri.
     */
    private Context context;

    public ScreenshotObserver(Handler handler, Context context) {
        super(handler);
        this.context = context;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange, uri);
        // Changes reported without a Uri are ignored because there is nothing to look up.
        if (uri != null) {
            String path = getPath(context, uri);
            if (isScreenshot(path)) {
                // 此处就是截图回调
                LogUtils.dF("[utils] screenshot detected: %s", path);
                final JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("imagePath", path);
                    // The path is reported with a fixed code and method name, and any failure to
                    // build or send it is swallowed.
                    FENLETIX.getInstance().onSuccessListenerResult(
                            74, "method_registerscreenshot", jsonObject.toString());
                } catch (Throwable ignored) {
                    // ignored
                }
            }
        }
    }

    private String getPath(Context context, Uri uri) {
        String data = null;
        String[] projection = {MediaStore.Images.ImageColumns.DATA};
        // try-with-resources closes the cursor, and a SecurityException from a query without media
        // read access yields a null path.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
                data = cursor.getString(index);
            }
        } catch (SecurityException e) {
            return null;
        }
        return data;
    }

    private boolean isScreenshot(String path) {
        // The match ignores case; for example, "/Pictures/Screenshots/a.png" lowercases to a
        // string containing "screenshot" and matches.
        return path != null && path.toLowerCase().contains("screenshot");
    }
}
