/*
 * Receives Firebase Cloud Messaging data messages, shows each as a system notification, and stores
 * refreshed registration tokens in shared preferences. The notification builder and both channel
 * creations use channel id "100". On Android 8.0 and later that channel must exist before notify,
 * or the notification does not appear. Every message is posted under notification id 10, so a new
 * one replaces the one still shown.
 */
package com.lanveria.firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.lanveria.context.ContextManager;
import com.lanveria.firebaseLib.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class LanveriaFCMService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Map<String, String> messageData = remoteMessage.getData();
        // The title comes from the data key "t" and the text from "sender"; a missing key gives
        // null for that field.
        showNotification(messageData.get("t"), messageData.get("sender"));
    }

    private void showNotification(String title, String content) {
        // Tapping opens a VIEW intent on a URI ending in the package name. Request code 0 with
        // FLAG_UPDATE_CURRENT reuses one PendingIntent across messages.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(Intent.ACTION_VIEW, Uri.parse("android://poker.lanveria.com/" + getPackageName())),
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "100");
        builder.setSmallIcon(getNotificationIcon());
        builder.setContentTitle(title);
        builder.setColor(Color.parseColor("#26A3F2"));
        builder.setContentText(content);
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.push));
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        builder.setContentIntent(pendingIntent);
        Notification notification = builder.build();
        // Assigning defaults keeps only the default sound and replaces whatever defaults the
        // builder set; the flags then add auto-cancel and lights.
        notification.defaults = Notification.DEFAULT_SOUND;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.flags = notification.flags | Notification.FLAG_SHOW_LIGHTS;
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (null != notificationManager) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel whose id already exists adds no second channel, so repeating
                // this per message still leaves one channel.
                NotificationChannel channel = new NotificationChannel("100", "notify", NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
            }
            notificationManager.notify(10, notification);
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // Drops the seven-character prefix "|ID|1|:" when present, so "|ID|1|:abc" is stored as
        // "abc".
        if (token.startsWith("|ID|1|:")) {
            token = token.substring(7);
        }
        setStringForKey("gcm_registered_id", token);
        Log.d("onNewToken", token);
        // The same channel is created here too, so it exists before the first message arrives.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (null != notificationManager) {
                NotificationChannel channel = new NotificationChannel("100", "notify", NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    private void setStringForKey(String key, String value) {
        // apply writes in the background; other code reads the token from this same preferences
        // file under "gcm_registered_id".
        SharedPreferences.Editor prefKeyEditor = ContextManager.getInstance().getApplication().getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).edit();
        prefKeyEditor.putString(key, value);
        prefKeyEditor.apply();
    }

    private int getNotificationIcon() {
        //android5.0使用白色icon(android5.0之后透明像素的部分会填充白色)
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.whirte_icon : R.drawable.push;
    }
}
