/*
 * Lets the user pick the reminder time and turn reminders on or off, keeping both in shared
 * preferences under the same keys HomeActivity reads. onCreate shows the stored time and switch
 * state. The time picker saves the new hour and minute and reschedules through scheduleReminder,
 * while turning the switch off cancels both alarm PendingIntents. Turning it on only stores the
 * flag; no alarm is set until a time is picked or HomeActivity schedules on its next creation.
 */
package com.lanrelix.myeasydiary.Views;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TimePicker;

import com.lanrelix.myeasydiary.Notification.NotificationReceiver;
import com.lanrelix.myeasydiary.R;
import com.lanrelix.myeasydiary.utils.PreferenceKeys;

import java.util.Calendar;

public class Settings extends AppCompatActivity {

    private EditText timeField;
    private Switch notificationSwitch;

    /**
     * Mirrors HomeActivity.scheduleNotification with the same receiver and request codes 0 and 1,
     * so it replaces or cancels the same alarms. The time rolls to tomorrow if it has already passed
     * today.
     */
    private void scheduleReminder(int h, int m)
    {
        SharedPreferences settings = getSharedPreferences(PreferenceKeys.PREFS_NAME, MODE_PRIVATE);
        // The stored flag, not the switch widget, decides whether to schedule or cancel.
        Boolean swStatus = settings.getBoolean(PreferenceKeys.NOTIFICATION_ENABLED, true);
        Intent notificationIntent = new Intent(this, NotificationReceiver.class);
        PendingIntent pendingNotificationIntent = PendingIntent.getBroadcast(this, 0,
                notificationIntent, 0);

        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        if (swStatus) {

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.set(Calendar.HOUR_OF_DAY, h);
            calendar.set(Calendar.MINUTE, m);
            calendar.set(Calendar.SECOND, 1);
            Calendar alarm = Calendar.getInstance();
            //if time as already passed move it up by a day so it's not instantly called
            if (calendar.before(alarm)) {
                calendar.add(Calendar.DATE, 1);
            }

            if (alarmManager != null) {
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                        AlarmManager.INTERVAL_DAY, pendingNotificationIntent);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), PendingIntent.getBroadcast(this, 1, notificationIntent, 0));
                }
            }

        } else {
            //disable notification
            Intent notIntent = new Intent(this, NotificationReceiver.class);
            PendingIntent pNotIntent = PendingIntent.getBroadcast(this, 0,
                    notIntent, 0);
            if (pNotIntent != null && alarmManager != null) {
                alarmManager.cancel(pendingNotificationIntent);
                alarmManager.cancel(PendingIntent.getBroadcast(this, 1, notificationIntent, 0));
            }
        }
    }

    /**
     * Keeps the field clickable for the picker but blocks the soft keyboard: on API 11 and up it
     * stays text-class, unselectable and clickable, and older versions use TYPE_NULL; focus is
     * removed in both cases.
     */
    public static void disableKeyboard(EditText editText) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            editText.setRawInputType(InputType.TYPE_CLASS_TEXT);
            editText.setTextIsSelectable(false);
            editText.setClickable(true);
        } else {
            editText.setRawInputType(InputType.TYPE_NULL);
        }
        editText.setFocusable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.activity_settings);

        timeField = findViewById(R.id.et_timepick);

        notificationSwitch = findViewById(R.id.not_switch);
//disable keyboard entry into the text view
        disableKeyboard(timeField);

        SharedPreferences settings = getSharedPreferences(PreferenceKeys.PREFS_NAME, MODE_PRIVATE);
        int hour = settings.getInt("hour", 20);
        int min = settings.getInt("minute", 0);
        // Minutes are not zero-padded, so 20 and 0 show as "20:0".
        timeField.setText(hour+":"+min);

        Boolean swStatus = settings.getBoolean(PreferenceKeys.NOTIFICATION_ENABLED, true);

        // The switch is set before its listener is attached, so restoring it writes no preferences
        // and cancels no alarms.
        if (swStatus) {
            notificationSwitch.setChecked(true);
        } else {
            notificationSwitch.setChecked(false);
        }
        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {

                    SharedPreferences settings = getSharedPreferences(PreferenceKeys.PREFS_NAME, MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putBoolean(PreferenceKeys.NOTIFICATION_ENABLED, true);
                    editor.apply();

                } else {
                    //disable notification
                    Intent notIntent = new Intent(Settings.this, NotificationReceiver.class);
                    PendingIntent pNotIntent = PendingIntent.getBroadcast(Settings.this, 0,
                            notIntent, 0);
                    AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                    if (pNotIntent != null && alarmManager != null) {
                        // The same request codes 0 and 1 as the scheduling code, so these cancels
                        // match those alarms.
                        alarmManager.cancel(pNotIntent);
                        alarmManager.cancel(PendingIntent.getBroadcast(Settings.this, 1, notIntent, 0));
                    }
                    SharedPreferences settings = getSharedPreferences(PreferenceKeys.PREFS_NAME, MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putBoolean(PreferenceKeys.NOTIFICATION_ENABLED, false);
                    editor.apply();
                }

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // Any menu item, not just up, goes back to HomeActivity and finishes this screen.
        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
        startActivityForResult(intent, 0);
        finish();
        return true;
    }

    public void timepick(View v) {

        final Calendar c = Calendar.getInstance();
        // The dialog opens at the current time, not the stored reminder time; the final true
        // selects 24-hour mode.
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        TimePickerDialog mTimePicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                timeField.setText(selectedHour + ":" + selectedMinute);

                SharedPreferences settings = getSharedPreferences(PreferenceKeys.PREFS_NAME, MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                // apply writes asynchronously, but scheduleReminder gets the hour and minute as
                // arguments, so it does not depend on this write.
                editor.putInt("hour", selectedHour);
                editor.putInt("minute", selectedMinute);
                editor.apply();

                // When reminders are off, this cancels both alarms instead of scheduling.
                scheduleReminder(selectedHour, selectedMinute);
            }
        }, hour, minute, true);//Yes 24 hour time
        mTimePicker.setTitle("Select Time");
        mTimePicker.show();
    }

}
