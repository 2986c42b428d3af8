/*
 * Receives a broadcast and posts the Notification carried in its notification.key extra through
 * NotificationManagerCompat, under the id from notification.id.
 */
package com.elrilio.android.notification;


import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationManagerCompat;

public class LocalNotificationTrigger extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        Notification notification = intent.getParcelableExtra("notification.key");
        // Without a notification.id extra the id falls back to Integer.MIN_VALUE.
        int id = intent.getIntExtra("notification.id", Integer.MIN_VALUE);
        // NotificationManagerCompat queues notifications flagged for the side channel instead of posting them.
        manager.notify(id, notification);
    }
}
