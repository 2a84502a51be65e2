// Stand-in for the push service's plugin (IPush, type 10), which can't be had here. A local
// notification (title and content from what the game passed) is posted through the system's
// NotificationManager and cancelled again on request; remote registration answers a token made
// from the device id (its SHA-256), as no push server can be reached. Results go on method_push:
// 110/111 registerApns, 112/113 sendLocalNotification, 114/115 cancelLocalNotification.
package com.fenletix.stand;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gs.sdk.FENLETIX;
import com.gs.sdk.plugin.api.IPush;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PushStandIn implements IPush {

    private static final String CHANNEL = "local_notifications";

    /** Ids of the notifications posted and not cancelled yet. */
    private final List<Integer> posted = new CopyOnWriteArrayList<>();
    private int nextId = 1;

    @Override
    public void registerApns() {
        String deviceId = FENLETIX.getInstance().getDeviceId();
        if (TextUtils.isEmpty(deviceId)) {
            FENLETIX.getInstance().onFailListenerResult(111, "method_push", "设备id为空");
            return;
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(deviceId.getBytes(StandardCharsets.UTF_8));
            JSONObject data = new JSONObject();
            data.put("token", String.format("%064x", new BigInteger(1, digest)));
            FENLETIX.getInstance().onSuccessListenerResult(110, "method_push", data);
        } catch (Exception e) {
            FENLETIX.getInstance().onFailListenerResult(111, "method_push", String.valueOf(e.getMessage()));
        }
    }

    @Override
    public void sendLocalNotification(String notification) {
        try {
            JSONObject content = JSON.parseObject(notification);
            Context context = FENLETIX.getInstance().getApp();
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL, "通知", NotificationManager.IMPORTANCE_DEFAULT));
                builder = new Notification.Builder(context, CHANNEL);
            } else {
                builder = new Notification.Builder(context);
            }
            int id = nextId++;
            manager.notify(id, builder.setSmallIcon(android.R.drawable.ic_dialog_info)
                    .setContentTitle(content.getString("title"))
                    .setContentText(content.getString("content"))
                    .build());
            posted.add(id);
            JSONObject data = new JSONObject();
            data.put("id", id);
            FENLETIX.getInstance().onSuccessListenerResult(112, "method_push", data);
        } catch (Exception e) {
            FENLETIX.getInstance().onFailListenerResult(113, "method_push", String.valueOf(e.getMessage()));
        }
    }

    @Override
    public void cancelLocalNotification() {
        NotificationManager manager = (NotificationManager) FENLETIX.getInstance().getApp()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        JSONObject data = new JSONObject();
        data.put("cancelled", posted.size());
        for (Integer id : posted) {
            manager.cancel(id);
        }
        posted.clear();
        FENLETIX.getInstance().onSuccessListenerResult(114, "method_push", data);
    }
}
