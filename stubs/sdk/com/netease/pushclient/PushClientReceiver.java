/*
 * Handles devId before msg, so an intent with both gets both; empty text shows nothing, and each
 * shown message gets a fresh id, replacing none.
 */
package com.netease.pushclient;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.netease.push.utils.NotifyMessage;

/**
 * Stand-in for the push client SDK's receiver. The push client's broadcast carries either a new
 * device id ("devId") or a message's text ("msg"); a message with text is shown as a notification.
 */
public class PushClientReceiver extends BroadcastReceiver {
    private static final String CHANNEL_ID = "push";
    private static int sNotifyId = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        String devId = intent.getStringExtra("devId");
        if (devId != null) {
            onGetNewDevId(context, devId);
        }
        String msg = intent.getStringExtra("msg");
        if (msg != null) {
            onReceiveNotifyMessage(context, new NotifyMessage(msg));
        }
    }

    public void onGetNewDevId(Context context, String newDevId) {
    }

    public void onReceiveNotifyMessage(Context context, NotifyMessage message) {
        if (message.mMsg == null || message.mMsg.isEmpty()) {
            return;
        }
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        manager.createNotificationChannel(
                new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
        Notification notification = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(message.mMsg)
                .build();
        manager.notify(++sNotifyId, notification);
    }
}
