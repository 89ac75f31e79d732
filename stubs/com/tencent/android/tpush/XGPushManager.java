/*
 * Stand-in for the Tencent XG push SDK (its push server is not rebuilt): registerPush answers its
 * callback that no push server can be reached. Local messages are kept and shown as Android
 * notifications at their date and time; cancelNotifaction drops and cancels them by id.
 */
package com.tencent.android.tpush;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

public class XGPushManager {
    public static final Map<Integer, XGLocalMessage> localMessages = new HashMap<Integer, XGLocalMessage>();
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void registerPush(Context context, XGIOperateCallback callback) {
        callback.onFail(null, -1, "no push server");
    }

    /**
     * The account is only logged and nothing is bound to it, whereas the XG SDK registers the
     * device under this account with its push service.
     */
    public static void registerPush(Context context, String account) {
        Log.d("XGPushManager", "registerPush account " + account + ": no push server");
    }

    public static void addLocalNotification(Context context, final XGLocalMessage msg) {
        final Context app = context.getApplicationContext();
        long at;
        try {
            at = new SimpleDateFormat("yyyyMMddHHmm").parse(msg.getDate() + msg.getHour() + msg.getMin()).getTime();
        } catch (Exception e) {
            Log.e("XGPushManager", "bad date", e);
            return;
        }
        cancelNotifaction(context, msg.getNotificationId());
        localMessages.put(msg.getNotificationId(), msg);
        long delay = Math.max(0, at - System.currentTimeMillis());
        handler.postAtTime(new Runnable() {
            public void run() {
                if (localMessages.remove(msg.getNotificationId()) == msg) {
                    show(app, msg);
                }
            }
        }, msg, SystemClock.uptimeMillis() + delay);
    }

    private static void show(Context context, XGLocalMessage msg) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel("xg", "push", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, "xg");
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(msg.getTitle()).setContentText(msg.getContent());
        manager.notify(msg.getNotificationId(), builder.build());
    }

    public static void cancelNotifaction(Context context, int id) {
        XGLocalMessage msg = localMessages.remove(id);
        if (msg != null) {
            handler.removeCallbacksAndMessages(msg);
        }
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
    }
}
