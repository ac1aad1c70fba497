/*
 * Posts a reminder notification with Happy, Neutral and Sad buttons and turns a broadcast carrying
 * one of those actions into a rated diary entry for today. A broadcast with no action posts the
 * notification. A broadcast with an action is mapped to a rating, stamped with today's date at
 * midnight and inserted off the main thread through the shared Room database. The notification is
 * posted and cancelled under the same id 3, so any broadcast that has an action dismisses it.
 */
package com.lanrelix.myeasydiary.Notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.lanrelix.myeasydiary.R;
import com.lanrelix.myeasydiary.Room.CalendarDatabaseHolder;
import com.lanrelix.myeasydiary.Room.CalendarEntry;
import com.lanrelix.myeasydiary.Views.HomeActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class NotificationReceiver extends BroadcastReceiver {
    /**
     * Used as the notification channel id by both the builder and the channel created on API 26+,
     * so the two must stay equal or posts on those versions find no channel.
     */
    public static String     notificationIdKey = "notification_id";
    public static String     notificationKey   = "notification";
    /**
     * Set at the start of onReceive and read later by the background insert in saveEntry, so it
     * must be assigned before saveEntry runs.
     */
    private       Context    context;
    /**
     * Drops the time of day by formatting to day/month/year text and parsing it back. For example,
     * 14:37 becomes 00:00 of the same day in the default time zone. Returns null if parsing fails.
     */
    private final Date stripTime(Date date) {
        SimpleDateFormat dt = new SimpleDateFormat("dd/MM/yyyy");
        String s = dt.format(date);
        try {
            return dt.parse(s);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Builds the tap intent with a back stack and three mood actions. On API 26+ it ensures the
     * channel exists, then posts the notification under id 3.
     */
    public static void showNotification(Context context, Class<?> cls, String title, String content) {
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Intent notificationIntent = new Intent(context, cls);
        // If the target activity is already in the task, the activities above it are closed
        // instead of a new copy being stacked on top.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Adds the back stack
        stackBuilder.addParentStack(cls);
// Adds the Intent to the top of the stack
        stackBuilder.addNextIntent(notificationIntent);
// Gets a PendingIntent containing the entire back stack
        int pendingIntentId = 3;
        // Request code 3 with FLAG_UPDATE_CURRENT reuses a matching existing PendingIntent and
        // replaces its extras rather than creating another one.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(
                pendingIntentId,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Below API 26 NotificationCompat ignores the channel id. From API 26 on, the id must name
        // the channel created further down.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, notificationIdKey);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
        builder.setContentTitle("How was your day?");

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        String appName = context.getResources().getString(R.string.app_name);
        bigTextStyle.setBigContentTitle(appName);
        builder.setStyle(bigTextStyle);

        // Tapping the notification body removes it from the shade.
        builder.setAutoCancel(true);


        Intent hap = new Intent();
        hap.setAction("Happy");
        hap.putExtra("noti_id", 123);
        // All three buttons use request code 12345. Their intents carry different actions, though,
        // so Intent.filterEquals treats them as distinct and each button keeps its own
        // PendingIntent.
        PendingIntent pHap = PendingIntent.getBroadcast(context, 12345, hap, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Action.Builder actionHap = new NotificationCompat.Action.Builder(R.drawable.but_delete, "Happy", pHap);
        builder.addAction(actionHap.build());

        Intent neutral = new Intent();
        neutral.setAction("Neutral");
        hap.putExtra("noti_id", 123);
        PendingIntent pNeutral = PendingIntent.getBroadcast(context, 12345, neutral, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.addAction(R.drawable.but_delete, "Neutral", pNeutral);

        Intent sad = new Intent();
        sad.setAction("Sad");
        hap.putExtra("noti_id", 123);
        PendingIntent pSad = PendingIntent.getBroadcast(context, 12345, sad, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.addAction(R.drawable.backup, "Sad", pSad);


        builder.setContentIntent(pendingIntent);
        final Notification notification = builder.build();

        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist only from API 26. On older versions the notification is
        // posted with the builder's settings alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            NotificationChannel notificationChannel = new NotificationChannel(notificationIdKey, "Easy Diary", importance);
            // Configure the notification channel.
            notificationChannel.enableLights(true);
            // Sets the notification light color for notifications posted to this
            // channel, if the device supports this feature.
            notificationChannel.setLightColor(Color.RED);

            notificationChannel.enableVibration(true);
            // The first value is the delay before vibrating. The values after it alternate between
            // on and off durations in milliseconds.
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

            // Once a channel with this id exists, later calls leave its lights and vibration
            // settings unchanged, so editing them here does not affect installs that already have
            // the channel.
            notificationManager.createNotificationChannel(notificationChannel);

        }
        // Id 3 matches pendingIntentId and the id that onReceive cancels.
        notificationManager.notify(pendingIntentId, notification);
    }
    /**
     * Runs the insert on AsyncTask's background executor because Room rejects queries on the main
     * thread. The insert uses INSERT OR IGNORE keyed on dateVal. For example, Happy then Sad on
     * the same day stores only rating 1, and the Sad entry is dropped.
     */
    private void saveEntry(CalendarEntry entry) {
        AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        CalendarDatabaseHolder.getInstance(context).getDatabase().calendarEntryDao().insert(entry);
                    }
                }
        );
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("RECIVE", "receiver........");

        String action = intent.getAction();
        // Must be assigned before saveEntry, whose Runnable reads this field rather than the
        // parameter.
        this.context = context;
        if (action != null) {

            CalendarEntry entry = new CalendarEntry();

            // Current time in the default zone. stripTime reduces it to midnight so that all taps
            // on one day share one dateVal key.
            Date date = Calendar.getInstance(TimeZone.getDefault()).getTime();


            if ("Happy".equals(action)) {

                // Happy maps to 1, Neutral to 2 and Sad to 3. Any other action saves nothing.
                entry.setRating(1);
                entry.setDateVal(stripTime(date));
                saveEntry(entry);
            } else if ("Neutral".equals(action)) {
                entry.setRating(2);
                entry.setDateVal(stripTime(date));
                saveEntry(entry);
            } else if ("Sad".equals(action)) {
                entry.setRating(3);
                entry.setDateVal(stripTime(date));
                saveEntry(entry);
            }

            // Every non-null action, including an unknown one, cancels notification 3 and returns
            // without posting a new one.
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(
                            Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(3);
            return;
        }
        // Only a broadcast with no action reaches this line. It posts the prompt, and a tap on the
        // notification opens HomeActivity.
        showNotification(context, HomeActivity.class, "You have 5 unwatched videos", "Watch them now?");
    }
}
