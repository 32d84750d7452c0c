/*
 * Reacts to a single broadcast and keeps no state. Both extras default to 0, so without
 * killService the service keeps running, and without NOTIFICATION_ID notification id 0 is the one
 * cancelled.
 */
package com.mellavio.myttc.Service;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** The arrival alarm notification's cancel: stops BusArrivalService (killService) and removes the notification. */
public class NotificationDismiss extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getIntExtra("killService", 0) == 1)
            context.stopService(new Intent(context, BusArrivalService.class));
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(intent.getIntExtra("NOTIFICATION_ID", 0));
    }
}
