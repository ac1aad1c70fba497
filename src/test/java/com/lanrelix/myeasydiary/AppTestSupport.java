/*
 * Each test first clears the two static singletons by reflection. It then opens the database once
 * and settles, so the creation work is done before the test stores rows. DAO calls go through one
 * background thread, so they run one after another in submission order. settle gives work posted
 * to the main thread a chance to run.
 */
package com.lanrelix.myeasydiary;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.lanrelix.myeasydiary.Room.CalendarDatabaseHolder;
import com.lanrelix.myeasydiary.Room.CalendarEntry;
import com.lanrelix.myeasydiary.Room.CalendarEntryDao;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

/**
 * Shared by the tests: a fresh database holder and event bus for each test (both are static in
 * the app), DAO calls off the main thread as Room requires, and waiting for background work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
    private static final ExecutorService BACKGROUND = Executors.newSingleThreadExecutor();
    protected Context context;

    @Before
    public void resetAppState() throws Exception {
        // Field names are read by reflection, so renaming either static field makes every test
        // fail here with NoSuchFieldException.
        setStatic(CalendarDatabaseHolder.class, "instance");
        setStatic(EventBus.class, "defaultInstance");
        context = RuntimeEnvironment.getApplication();
        // The first open creates the file, whose create callback clears the table once.
        db(CalendarEntryDao::getAll);
        settle();
    }

    protected static void setStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Runs a DAO call on a background thread, as the app does, and returns its result. */
    protected <T> T db(Function<CalendarEntryDao, T> call) {
        CalendarEntryDao dao = CalendarDatabaseHolder.getInstance(context).getDatabase().calendarEntryDao();
        try {
            // get() blocks until the call finishes; a DAO exception arrives wrapped in
            // ExecutionException and is rethrown unchecked, so the test fails.
            return BACKGROUND.submit(() -> call.apply(dao)).get();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    protected void store(Date date, int rating, String message) {
        CalendarEntry entry = new CalendarEntry();
        entry.setDateVal(date);
        entry.setRating(rating);
        entry.setMessage(message);
        // Uses insert, which keeps an existing row for the same date, so storing a date twice does
        // not overwrite it.
        db(dao -> { dao.insert(entry); return null; });
    }

    /** Lets background tasks finish and runs what they hand to the main thread. */
    protected static void settle() {
        // Twelve rounds of idling the main looper with 40ms pauses, about half a second in all, so
        // work posted from background threads after an earlier idle still runs.
        for (int i = 0; i < 12; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Midnight of today plus the given number of days, the key entries are stored under. */
    protected static Date day(int offset) {
        Calendar calendar = Calendar.getInstance();
        // The day is shifted before the time fields are zeroed, so offset -1 gives yesterday at
        // 00:00:00.000.
        calendar.add(Calendar.DATE, offset);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
