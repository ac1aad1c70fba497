/*
 * Drives the mood prompt through real broadcasts under Robolectric and checks the result in two
 * places: the notification manager's shadow and today's calendar entry, read back through db(...).
 * A broadcast to NotificationReceiver posts notification id 3 with three answer actions. Firing an
 * answer, or broadcasting an Intent whose action is the answer text, must store today's rating:
 * Happy gives 1 and Sad gives 3. Each broadcast is followed by settle() before anything is read.
 */
package com.lanrelix.myeasydiary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.lanrelix.myeasydiary.Notification.NotificationReceiver;
import com.lanrelix.myeasydiary.Notification.NotifyIntentService;
import com.lanrelix.myeasydiary.Room.CalendarDatabaseHolder;
import com.lanrelix.myeasydiary.Room.CalendarEntry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

public class NotificationTest extends AppTestSupport {
    /**
     * The shadow records what the app posts through the manager, keyed by id, so a test can read
     * notification 3 back or see that it was cancelled.
     */
    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void promptAsksMoodAndAnswerStoresTodaysRating() throws Exception {
        context.sendBroadcast(new Intent(context, NotificationReceiver.class));
        settle();
        Notification prompt = notifications().getNotification(3);
        assertEquals("How was your day?", prompt.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(3, prompt.actions.length);
        assertEquals("Happy", prompt.actions[0].title.toString());
        assertEquals("Neutral", prompt.actions[1].title.toString());
        assertEquals("Sad", prompt.actions[2].title.toString());

        // Sending the first action's PendingIntent stands for the user tapping Happy. The checks
        // that follow need rating 1 stored for day(0) and notification 3 gone, so answering must
        // also cancel the prompt.
        prompt.actions[0].actionIntent.send();
        settle();
        assertEquals(1, db(dao -> dao.findByDate(day(0))).getRating());
        assertNull(notifications().getNotification(3));
    }

    @Test
    public void answerKeepsAnEntryAlreadyStoredForToday() {
        // Today already has rating 3 and a message, and the Happy broadcast below must leave both
        // untouched rather than overwrite them with rating 1.
        store(day(0), 3, "Long day");
        context.sendBroadcast(new Intent("Happy"));
        settle();
        CalendarEntry entry = db(dao -> dao.findByDate(day(0)));
        assertEquals(3, entry.getRating());
        assertEquals("Long day", entry.getMessage());
    }

    @Test
    public void answerIsKeptWhenItFirstCreatesTheDatabase() throws Exception {
        // Closing the database, deleting its file and resetting the holder's static instance field
        // means the Sad answer arrives with no database in place, yet its rating 3 must still be
        // stored.
        CalendarDatabaseHolder.getInstance(context).getDatabase().close();
        context.deleteDatabase("CalendarDb");
        setStatic(CalendarDatabaseHolder.class, "instance");
        context.sendBroadcast(new Intent("Sad"));
        settle();
        assertEquals(3, db(dao -> dao.findByDate(day(0))).getRating());
    }

    @Test
    public void intentServicePostsInboxNotification() {
        // handleIntent runs the service's work on the test thread, so notification 3 can be read
        // at once without settle(); it must be an inbox style with six lines.
        Robolectric.buildIntentService(NotifyIntentService.class,
                new Intent(context, NotifyIntentService.class)).handleIntent();
        Notification inbox = notifications().getNotification(3);
        assertEquals("New Message", inbox.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        CharSequence[] lines = inbox.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        assertEquals(6, lines.length);
        assertEquals("This is first line....", lines[0].toString());
    }
}
