package com.elrilio.android.notification;

import a.b.g.a.i0;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

public class LocalNotificationTrigger extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        i0 manager = new i0(context);
        Notification notification = (Notification) intent.getParcelableExtra("notification.key");
        int intExtra = intent.getIntExtra("notification.id", Integer.MIN_VALUE);
        int sdkInt = Build.VERSION.SDK_INT;
        Bundle extras = notification.extras;
        // Notifications flagged for the side channel are queued there instead of being posted directly.
        if (extras != null && extras.getBoolean("android.support.useSideChannel")) {
            manager.a(new i0.a_2(manager.a_5.getPackageName(), intExtra, null, notification));
            manager.b.cancel(null, intExtra);
            return;
        }
        manager.b.notify(null, intExtra, notification);
    }
}
