/*
 * Drives HomeActivity through its views the way a user would: tapping calendar cells and header
 * buttons, releasing the seek bar and pressing send. Each test then settles and checks both the
 * views and the database rows. Days are found by walking the calendar's view tree for the DayView
 * whose date matches, and rows are read back by the midnight date key from day(). The mood mapping
 * seen here is progress 0, 50 and 100 for ratings 1, 2 and 3.
 */
package com.lanrelix.myeasydiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanrelix.myeasydiary.Calendar.DayView;
import com.lanrelix.myeasydiary.Room.CalendarEntry;
import com.lanrelix.myeasydiary.Views.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** Launch and the Diary tab: calendar, picking a day, the mood seek bar and messages. */
public class HomeActivityTest extends AppTestSupport {

    private HomeActivity launch() {
        // setup runs create, start and resume; settle then lets the background loads reach the
        // views.
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle();
        return activity;
    }

    /**
     * Depth-first search; it returns null when the date is not in the shown grid.
     */
    private static DayView findDay(View view, Date date) {
        if (view instanceof DayView && sameDay(((DayView) view).getDate(), date)) return (DayView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                DayView found = findDay(((ViewGroup) view).getChildAt(i), date);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static boolean sameDay(Date a, Date b) {
        // Formatting both dates in the default zone compares calendar days and ignores the time of
        // day.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        return format.format(a).equals(format.format(b));
    }

    /** Taps the cell of the given day, first going back a month when the day lies there. */
    private void pick(HomeActivity activity, Date date) {
        View calendar = activity.findViewById(R.id.calendar_view);
        // Only the previous month is tried, which covers yesterday on the 1st; a day still absent
        // after that throws NullPointerException below.
        if (findDay(calendar, date) == null) {
            // Child 0 of the calendar is its header, and child 0 of the header is the previous
            // button.
            ViewGroup header = (ViewGroup) ((ViewGroup) calendar).getChildAt(0);
            header.getChildAt(0).performClick();
            settle();
        }
        findDay(calendar, date).performClick();
        settle();
    }

    private String text(HomeActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int color(int id) {
        return context.getResources().getColor(id);
    }

    @Test
    public void launchShowsTabsCalendarAndSetsTheReminder() {
        HomeActivity activity = launch();

        assertEquals("Easy Diary", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Dairy", tabs.getTabAt(0).getText());
        assertEquals("Notes", tabs.getTabAt(1).getText());
        assertEquals("Stats", tabs.getTabAt(2).getText());
        View calendar = activity.findViewById(R.id.calendar_view);
        DayView today = findDay(calendar, new Date());
        assertEquals(Color.BLACK, today.getCurrentTextColor());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(AlarmManager.class));
        // Only the hour, the minute and being in the future are checked, so the test holds
        // whichever day the alarm falls on.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(20, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
        assertTrue(alarms.getScheduledAlarms().stream().anyMatch(a -> a.interval == AlarmManager.INTERVAL_DAY));
    }

    @Test
    public void pickingADayWithAnEntryShowsItsMessageAndMood() {
        store(day(-1), 3, "rainy walk");
        HomeActivity activity = launch();

        pick(activity, day(-1));

        assertEquals("rainy walk", text(activity, R.id.tv_message));
        // Rating 3 shows as Sad, with the bar at 100 and the color_sad background on the cell.
        assertEquals("Sad", text(activity, R.id.mood_color));
        assertEquals(100, ((SeekBar) activity.findViewById(R.id.seekbar)).getProgress());
        View calendar = activity.findViewById(R.id.calendar_view);
        assertEquals(color(R.color.color_sad), ((ColorDrawable) findDay(calendar, day(-1)).getBackground()).getColor());
    }

    @Test
    public void pastDaysAreGreyAndFutureDaysPlain() {
        HomeActivity activity = launch();
        View calendar = activity.findViewById(R.id.calendar_view);
        Date past = day(-1), future = day(1);
        // Guarded because at a month's edge yesterday or tomorrow may be absent from the grid;
        // when both are absent the test asserts nothing.
        if (findDay(calendar, past) != null) {
            assertEquals(Color.parseColor("#DEDEDE"), ((ColorDrawable) findDay(calendar, past).getBackground()).getColor());
        }
        if (findDay(calendar, future) != null) {
            assertNull(findDay(calendar, future).getBackground());
        }
    }

    @Test
    public void releasingTheSeekBarStoresTheMoodAndKeepsTheMessage() {
        store(day(0), 1, "good lunch");
        HomeActivity activity = launch();
        SeekBar seekBar = activity.findViewById(R.id.seekbar);

        seekBar.setProgress(80);
        // setProgress alone does not fire onStopTrackingTouch, so the release is delivered by
        // calling the listener directly.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        settle();

        // 80 snaps to 100 and is stored as rating 3, while the day's message is left as it was.
        assertEquals(100, seekBar.getProgress());
        assertEquals("Sad", text(activity, R.id.mood_color));
        CalendarEntry stored = db(dao -> dao.findByDate(day(0)));
        assertEquals(3, stored.getRating());
        assertEquals("good lunch", stored.getMessage());
    }

    @Test
    public void afterChangingMonthTheMoodIsStoredForTheShownDay() {
        HomeActivity activity = launch();
        ViewGroup header = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.calendar_view)).getChildAt(0);
        // After moving to the previous month, the shown calendar is the 1st of that month, and the
        // mood goes to that date, not to today.
        header.getChildAt(0).performClick();
        settle();
        SeekBar seekBar = activity.findViewById(R.id.seekbar);
        seekBar.setProgress(80);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        settle();

        Calendar shown = Calendar.getInstance();
        shown.setTime(day(0));
        // Same order as changeMonth: set the 1st before subtracting a month.
        shown.set(Calendar.DAY_OF_MONTH, 1);
        shown.add(Calendar.MONTH, -1);
        assertEquals(3, db(dao -> dao.findByDate(shown.getTime())).getRating());
        assertNull(db(dao -> dao.findByDate(day(0))));
    }

    @Test
    public void seekBarSnapsToThreeStops() {
        HomeActivity activity = launch();
        SeekBar seekBar = activity.findViewById(R.id.seekbar);
        // Each row is {released progress, snapped progress, stored rating}: up to 35 snaps to 0,
        // 36 to 64 snaps to 50, and 65 and above snaps to 100.
        int[][] releases = {{35, 0, 1}, {36, 50, 2}, {64, 50, 2}, {65, 100, 3}};
        for (int[] release : releases) {
            seekBar.setProgress(release[0]);
            shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
            settle();
            assertEquals(release[1], seekBar.getProgress());
            // Every release rewrites today's single row rather than adding another.
            assertEquals(release[2], (int) db(dao -> dao.findByDate(day(0)).getRating()));
        }
    }

    @Test
    public void sendingMessagesStoresThemAndAppendsTheSecond() {
        HomeActivity activity = launch();
        EditText input = activity.findViewById(R.id.edittext_chatbox);

        input.setText("morning run");
        activity.findViewById(R.id.button_chatbox_paste).performClick();
        settle();
        assertEquals("", input.getText().toString());
        assertEquals("morning run", db(dao -> dao.findByDate(day(0)).getMessage()));

        input.setText("quiet evening");
        activity.findViewById(R.id.button_chatbox_paste).performClick();
        settle();
        // A second send appends to the stored message after a newline, and the card view shows the
        // combined text.
        assertEquals("morning run\nquiet evening", db(dao -> dao.findByDate(day(0)).getMessage()));
        assertEquals("morning run\nquiet evening", text(activity, R.id.tv_message));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_cardview).getVisibility());
    }

    @Test
    public void blankMessageIsIgnoredAndAnUnsnappedBarStoresRatingZero() {
        HomeActivity activity = launch();
        EditText input = activity.findViewById(R.id.edittext_chatbox);
        // Sending with empty input stores no row at all.
        activity.findViewById(R.id.button_chatbox_paste).performClick();
        settle();
        assertNull(db(dao -> dao.findByDate(day(0))));

        ((SeekBar) activity.findViewById(R.id.seekbar)).setProgress(30);
        // The bar was set to 30 without a release, so it stays unsnapped; 30 matches none of 0, 50
        // and 100, and the sent message is stored with rating 0.
        input.setText("no mood yet");
        activity.findViewById(R.id.button_chatbox_paste).performClick();
        settle();
        assertEquals(0, (int) db(dao -> dao.findByDate(day(0)).getRating()));
    }
}
