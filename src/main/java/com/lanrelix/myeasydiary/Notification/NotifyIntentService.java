package com.lanrelix.myeasydiary.Notification;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.lanrelix.myeasydiary.R;
import com.lanrelix.myeasydiary.Views.HomeActivity;

/**
 * Posts an inbox-style notification from the service's worker thread.
 */
public class NotifyIntentService extends IntentService {

    public NotifyIntentService() {
        super("MyNewIntentService");

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Log.i("Start", "notification");
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this);
        mBuilder.setContentTitle("New Message");
        mBuilder.setContentText("You've received new message.");
        mBuilder.setTicker("New Message Alert!");

        mBuilder.setSmallIcon(R.drawable.but_delete);
        mBuilder.setNumber(3);


        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        // Each string becomes one inbox line, in array order.
        String[] events = {"This is first line....", "This is second line...",
                "This is third line...", "This is 4th line...",
                "This is 5th line...", "This is 6th line..."};
        inboxStyle.setBigContentTitle("Big Title Details:");

        for (int i = 0; i < events.length; i++) {
            inboxStyle.addLine(events[i]);
        }

        mBuilder.setStyle(inboxStyle);

        Intent it = new Intent(this, HomeActivity.class);
        // The stack builder object will contain an artificial back stack for
// the started Activity.
// This ensures that navigating backward from the Activity leads out of
// the app to Home page
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
// Adds the back stack for the Intent
        stackBuilder.addParentStack(HomeActivity.class);
// Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(it);
        // Request code 0 with FLAG_UPDATE_CURRENT means a later post reuses this PendingIntent and
        // refreshes its extras.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setContentIntent(resultPendingIntent);
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 3 is the same id NotificationReceiver posts and cancels. This replaces that prompt,
        // and its cancel(3) removes this one.
        mNotificationManager.notify(3, mBuilder.build());


    }
}
