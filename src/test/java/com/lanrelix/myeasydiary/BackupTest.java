/*
 * Runs backup and restore end to end. Each test starts a DriveServer, stores its root URL in the
 * app preferences, opens BackUp and answers the account chooser. It then clicks a button and polls
 * until the activity finishes or the server sees a request. Uploaded contents are checked as Gson
 * JSON of CalendarEntry lists, and restores are checked through the database.
 */
package com.lanrelix.myeasydiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanrelix.myeasydiary.Room.CalendarEntry;
import com.lanrelix.myeasydiary.Room.CalendarEntryDao;
import com.lanrelix.myeasydiary.Views.BackUp;
import com.lanrelix.myeasydiary.utils.PreferenceKeys;

import drivestub.DriveServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Backup and restore through the real Drive client against the Drive stand-in. */
public class BackupTest extends AppTestSupport {
    private DriveServer drive;

    @Before
    public void startDrive() throws Exception {
        drive = DriveServer.start(0);
        // commit writes synchronously, so the URL is in place before any activity reads it.
        context.getSharedPreferences(PreferenceKeys.PREFS_NAME, 0).edit()
                .putString(PreferenceKeys.DRIVE_ROOT_URL, drive.rootUrl()).commit();
    }

    @After
    public void stopDrive() {
        drive.stop();
    }

    /** Opens Backup and answers its account chooser as a user picking an account. */
    private BackUp signedIn() {
        return signedIn(Robolectric.buildActivity(BackUp.class).setup());
    }

    private BackUp signedIn(ActivityController<BackUp> screen) {
        BackUp activity = screen.get();
        // setup has already started the account chooser for a result; answering it with RESULT_OK
        // and an account name and type signs in.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent()
                .putExtra(AccountManager.KEY_ACCOUNT_NAME, "me@example.com")
                .putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.google"));
        settle();
        return activity;
    }

    /**
     * Polls up to 200 times with 50ms pauses, about ten seconds, idling the main looper on each
     * pass; the final assert fails the test on timeout.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void backupUploadsAllEntriesAndRestoreBringsThemBack() throws Exception {
        store(day(-1), 1, "long walk");
        store(day(0), 3, "rain");
        ActivityController<BackUp> screen = Robolectric.buildActivity(BackUp.class).setup();
        BackUp backup = signedIn(screen);
        backup.findViewById(R.id.back_up).performClick();
        // Waits both for the activity to finish and for the uploaded file to hold non-empty
        // content.
        waitFor(() -> backup.isFinishing() && drive.files().size() == 1
                && !drive.files().get(0).getContent().isEmpty());
        // Destroys the backup screen before a second BackUp is opened for the restore.
        screen.destroy();

        DriveServer.StoredFile file = drive.files().get(0);
        assertEquals("backup_data", file.getName());
        List<CalendarEntry> saved = new Gson().fromJson(file.getContent(), new TypeToken<List<CalendarEntry>>() {}.getType());
        assertEquals(2, saved.size());
        // Entries come out in the order they were stored, the earlier day first.
        assertEquals("long walk", saved.get(0).getMessage());

        // Empties the table so that the two rows counted after the restore can only come from the
        // backup.
        db(dao -> { dao.deleteAll(); return null; });
        BackUp restore = signedIn();
        restore.findViewById(R.id.but_restore).performClick();
        waitFor(() -> restore.isFinishing() && db(CalendarEntryDao::getAll).size() == 2);
        assertEquals("rain", db(dao -> dao.findByDate(day(0)).getMessage()));
    }

    private static String backupOf(Date date, String message) {
        CalendarEntry entry = new CalendarEntry();
        entry.setDateVal(date);
        entry.setRating(1);
        entry.setMessage(message);
        return new Gson().toJson(List.of(entry));
    }

    @Test
    public void restoreTakesOnlyTheNewestBackup() throws Exception {
        // Same name twice; the file added last is the newest and must be the only one restored.
        drive.addFile("backup_data", backupOf(day(-2), "deleted since"));
        drive.addFile("backup_data", backupOf(day(-1), "kept"));
        BackUp restore = signedIn();
        restore.findViewById(R.id.but_restore).performClick();
        waitFor(() -> restore.isFinishing() && db(CalendarEntryDao::getAll).size() > 0);
        // The extra settle gives a second restore time to land before the row count is checked.
        settle();
        List<CalendarEntry> all = db(CalendarEntryDao::getAll);
        assertEquals(1, all.size());
        assertEquals("kept", all.get(0).getMessage());
    }

    @Test
    public void restoreSkipsAnEmptyBackupFile() throws Exception {
        drive.addFile("backup_data", "");
        BackUp restore = signedIn();
        restore.findViewById(R.id.but_restore).performClick();
        // alt=media marks a download of file content, so this waits until the empty file has been
        // fetched.
        waitFor(() -> drive.requests().stream().anyMatch(r -> r.contains("alt=media")));
        settle();

        // The activity is still open and nothing was inserted: an empty file is neither restored
        // nor treated as done.
        assertFalse(restore.isFinishing());
        assertTrue(db(CalendarEntryDao::getAll).isEmpty());
    }
}
