/*
 * Looks up the entry for one date off the main thread and passes it to the context, which must
 * implement EntryLoadListener. doInBackground delegates the DAO query to loadEntry. onPostExecute,
 * which runs on the main thread, delegates to deliverResult, which calls onEntryLoaded.
 */
package com.lanrelix.myeasydiary.async;

import android.content.Context;
import android.os.AsyncTask;

import com.lanrelix.myeasydiary.Room.CalendarDatabaseHolder;
import com.lanrelix.myeasydiary.Room.CalendarEntry;
import com.lanrelix.myeasydiary.callbacks.EntryLoadListener;

import java.util.Date;

public class LoadEntryTask extends AsyncTask<Void, Void, CalendarEntry> {

    private Context context;
    EntryLoadListener listener;
    Date date;

    public LoadEntryTask(Date date, Context context) {
        // The cast fails with a ClassCastException at construction if the context does not
        // implement EntryLoadListener.
        this.listener = (EntryLoadListener) context;
        this.context = context;
        this.date = date;
    }

    protected CalendarEntry loadEntry(Void... voids) {
        return CalendarDatabaseHolder
                .getInstance(context)
                .getDatabase()
                .calendarEntryDao()
                .findByDate(date);
    }

    protected void deliverResult(CalendarEntry entry) {
        super.onPostExecute(entry);
        listener.onEntryLoaded(entry);
    }

    @Override
    protected CalendarEntry doInBackground(Void... voids) {
        return loadEntry(voids);
    }

    @Override
    protected void onPostExecute(CalendarEntry entry) {
        deliverResult(entry);
    }
}
