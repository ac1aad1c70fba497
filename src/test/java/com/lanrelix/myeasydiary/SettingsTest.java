/*
 * Tests the Settings screen from the user's side: picking a time stores hour and minute in the
 * app's shared preferences, relabels the field and schedules a daily repeating alarm aimed at
 * NotificationReceiver. Turning the switch off removes every alarm and stores the enabled flag as
 * false. The label has no zero padding, so 20:00 reads "20:0" and 7:05 reads "7:5". Alarms are
 * read through Robolectric's AlarmManager shadow.
 */
package com.lanrelix.myeasydiary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.Switch;
import android.widget.TextView;

import com.lanrelix.myeasydiary.Notification.NotificationReceiver;
import com.lanrelix.myeasydiary.Views.Settings;
import com.lanrelix.myeasydiary.utils.PreferenceKeys;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

public class SettingsTest extends AppTestSupport {
    @Test
    public void pickedTimeIsStoredAndScheduledSwitchOffCancels() {
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        TextView time = settings.findViewById(R.id.et_timepick);
        Switch enabled = settings.findViewById(R.id.not_switch);
        assertEquals("20:0", time.getText().toString());
        assertTrue(enabled.isChecked());

        time.performClick();
        // Clicking the label opens a TimePickerDialog, and the test fills it in as a user would:
        // updateTime sets 7:05 and the positive button commits it.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(7, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        SharedPreferences prefs = context.getSharedPreferences(PreferenceKeys.PREFS_NAME, 0);
        assertEquals(7, prefs.getInt("hour", -1));
        assertEquals(5, prefs.getInt("minute", -1));
        assertEquals("7:5", time.getText().toString());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(NotificationReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(5, at.get(Calendar.MINUTE));
        // The trigger must lie after now and no more than a day and an hour away, because 7:05 may
        // fall later today or tomorrow depending on the current time.
        long ahead = alarm.triggerAtTime - System.currentTimeMillis();
        assertTrue(ahead > 0 && ahead <= AlarmManager.INTERVAL_DAY + AlarmManager.INTERVAL_HOUR);
        // anyMatch over all scheduled alarms, rather than the peeked one, only requires that some
        // alarm repeats every day.
        assertTrue(alarms.getScheduledAlarms().stream().anyMatch(a -> a.interval == AlarmManager.INTERVAL_DAY));

        enabled.performClick();
        settle();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        // The default of true makes this check fail when the flag was never written at all.
        assertFalse(prefs.getBoolean(PreferenceKeys.NOTIFICATION_ENABLED, true));
    }
}
