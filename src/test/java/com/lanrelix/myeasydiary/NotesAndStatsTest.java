/*
 * Checks the Notes list with its delete dialog and the EntryEdit screen, the Stats pie chart, and
 * the DAO rules for one row per date. Rows are stored first through AppTestSupport, then
 * HomeActivity is launched and its ViewPager moved to a tab, so every screen reads what is already
 * in the database. The list is read from its laid-out child views.
 */
package com.lanrelix.myeasydiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieDataSet;
import com.lanrelix.myeasydiary.Room.CalendarEntry;
import com.lanrelix.myeasydiary.Views.EntryEdit;
import com.lanrelix.myeasydiary.Views.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.List;

/** The Notes tab with delete and edit, the Stats tab, and the DAO's writes they rest on. */
public class NotesAndStatsTest extends AppTestSupport {

    /**
     * Builds HomeActivity and settles, then switches the pager to the given tab (0 Diary, 1 Notes,
     * 2 Stats) and settles again so that the tab's data loads.
     */
    private HomeActivity openTab(int tab) {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle();
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(tab);
        settle();
        return activity;
    }

    private static String rowText(RecyclerView list, int row, int id) {
        // Reads the laid-out child at that index, so it assumes no rows have been scrolled away.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void notesListNewestFirstAndDeleteAfterConfirming() {
        store(day(-2), 1, "oldest");
        store(day(-1), 2, "middle");
        store(day(0), 3, "newest");
        RecyclerView list = findList(openTab(1).findViewById(R.id.viewpager));

        assertEquals(3, list.getChildCount());
        assertEquals("newest", rowText(list, 0, R.id.tv_content));
        assertEquals("Sad", rowText(list, 0, R.id.tv_mood));
        // Date column format: two-digit day, full month name and year in the default locale.
        assertEquals(new SimpleDateFormat("dd MMMM yyyy").format(day(0)), rowText(list, 0, R.id.tv_date));
        assertEquals("oldest", rowText(list, 2, R.id.tv_content));

        // Deletes the middle row, day(-1), and confirms with the dialog's positive button.
        list.getChildAt(1).findViewById(R.id.img_delete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        assertNull(db(dao -> dao.findByDate(day(-1))));
        assertEquals(2, db(dao -> dao.getAll()).size());
        // The visible list shrinks too, without reopening the tab.
        assertEquals(2, list.getChildCount());
    }

    private static RecyclerView findList(ViewGroup pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Checks direct children only, so the Notes page's root view must itself be the
            // RecyclerView.
            if (pager.getChildAt(i) instanceof RecyclerView) return (RecyclerView) pager.getChildAt(i);
        }
        return null;
    }

    @Test
    public void editingANoteSavesTheNewMessageAndCloses() {
        store(day(-1), 2, "first draft");
        HomeActivity activity = openTab(1);
        RecyclerView list = findList(activity.findViewById(R.id.viewpager));
        list.getChildAt(0).findViewById(R.id.img_edit).performClick();
        // The edit icon starts EntryEdit; the test builds that activity from the same intent so
        // that its extras carry over.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(EntryEdit.class.getName(), intent.getComponent().getClassName());

        EntryEdit edit = Robolectric.buildActivity(EntryEdit.class, intent).setup().get();
        // Rating 2 shows as Neutral.
        assertEquals("Neutral", ((TextView) edit.findViewById(R.id.tv_mood)).getText().toString());
        EditText content = edit.findViewById(R.id.et_content);
        assertEquals("first draft", content.getText().toString());
        content.setText("final words");
        edit.findViewById(R.id.img_save).performClick();
        settle();

        assertTrue(edit.isFinishing());
        assertEquals("final words", db(dao -> dao.findByDate(day(-1)).getMessage()));
        // The Notes row updates once settle has run, without reopening the tab.
        assertEquals("final words", rowText(list, 0, R.id.tv_content));
    }

    @Test
    public void editorWithoutAnEntryLeavesItsFieldsBlank() {
        // Built with no intent, so there is no entry to load.
        EntryEdit edit = Robolectric.buildActivity(EntryEdit.class).setup().get();
        assertEquals("", ((TextView) edit.findViewById(R.id.tv_date)).getText().toString());
        assertEquals("", ((EditText) edit.findViewById(R.id.et_content)).getText().toString());
    }

    @Test
    public void statsChartHoldsTheMoodCountsFromTheDatabase() throws Exception {
        // A null message still counts toward the mood totals.
        store(day(-2), 1, null);
        store(day(-1), 1, "a");
        store(day(0), 3, "b");
        HomeActivity activity = openTab(0);
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(2);
        PieChart chart = activity.findViewById(R.id.chart1);
        // The counts are read in the background and handed to the chart on the main thread.
        Thread.sleep(300);
        assertNull(chart.getData());
        settle();

        PieDataSet dataSet = chart.getData().getDataSet();
        assertEquals(3, dataSet.getEntryCount());
        String[] labels = {"Happy", "Neutral", "Sad"};
        // Ratings 1, 1 and 3 give Happy 2, Neutral 0 and Sad 1; the empty Neutral slice is still
        // an entry.
        float[] counts = {2, 0, 1};
        for (int i = 0; i < 3; i++) {
            assertEquals(labels[i], dataSet.getEntryForIndex(i).getLabel());
            assertEquals(counts[i], dataSet.getEntryForIndex(i).getValue(), 0f);
        }
    }

    @Test
    public void insertKeepsADaysRowReplaceOverwritesItAndDeleteMatchesTheDate() {
        store(day(0), 1, "kept");
        // A second insert for the same date is ignored, and the first row stays.
        store(day(0), 3, "ignored");
        assertEquals("kept", db(dao -> dao.findByDate(day(0)).getMessage()));

        CalendarEntry replacement = new CalendarEntry();
        replacement.setDateVal(day(0));
        replacement.setRating(2);
        replacement.setMessage("replaced");
        // replace overwrites the day's row, leaving a single row with the new message.
        db(dao -> { dao.replace(replacement); return null; });
        List<CalendarEntry> all = db(dao -> dao.getAll());
        assertEquals(1, all.size());
        assertEquals("replaced", all.get(0).getMessage());

        CalendarEntry sameDay = new CalendarEntry();
        sameDay.setDateVal(day(0));
        // An entry with only the date set still deletes the day's row.
        db(dao -> { dao.delete(sameDay); return null; });
        assertTrue(db(dao -> dao.getAll()).isEmpty());
    }
}
