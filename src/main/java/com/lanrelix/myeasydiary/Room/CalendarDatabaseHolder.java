/*
 * Keeps one process-wide Room database named CalendarDb behind a synchronized singleton. When the
 * database file is first created, a registered callback starts a background task that reads every
 * entry, clears the table and inserts the entries back. Callers obtain the DAO through
 * getInstance(context).getDatabase().
 */
package com.lanrelix.myeasydiary.Room;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;
import android.os.AsyncTask;

import java.util.List;

public class CalendarDatabaseHolder {

    /**
     * The singleton, set under the class lock by getInstance and read by the creation callback.
     */
    private static CalendarDatabaseHolder instance;

    private AppDatabase database;
    private Context appContext;

    private CalendarDatabaseHolder(Context context) {
        appContext = context;

        // No allowMainThreadQueries call is made here, so every query on this database must run
        // off the main thread.
        database = Room.databaseBuilder(context, AppDatabase.class, "CalendarDb")
                .addCallback(new RoomDatabase.Callback() {
                    @Override
                    public void onCreate(SupportSQLiteDatabase db) {
                        super.onCreate(db);
                        // Room calls onCreate only when the database file is first created, not on
                        // later opens.
                        new ReinsertEntriesTask(instance,appContext).execute();
                    }
                })
                .build();
    }

    /**
     * Synchronized so that concurrent first calls build one holder. The context passed on the
     * first call is the one kept, and later contexts are ignored.
     */
    public static synchronized CalendarDatabaseHolder getInstance(Context context) {
        if (instance == null) {
            instance = new CalendarDatabaseHolder(context);
        }
        return instance;
    }

    public AppDatabase getDatabase() {
        return database;
    }


    /**
     * Static nested class, so it holds no reference to the holder beyond the DAO and context it is
     * given.
     */
    private  static class ReinsertEntriesTask extends AsyncTask<Void,Void,Void>{
        private Context context;
        private final CalendarEntryDao dao;

        public ReinsertEntriesTask(CalendarDatabaseHolder databaseHolder,Context context) {
            this.dao=databaseHolder.getDatabase().calendarEntryDao();
            this.context=context;
        }

        // Reads every row, clears the table, then inserts the rows read before clearing
        protected Void reinsertAll(Void... voids) {
            // Rows are read through the singleton's DAO, while the delete and insert go through
            // the DAO captured in the constructor.
            CalendarDatabaseHolder instance = CalendarDatabaseHolder.getInstance(this.context);
            List<CalendarEntry> all = instance.getDatabase().calendarEntryDao().getAll();
            this.dao.deleteAll();
            // insertAll uses INSERT OR IGNORE. The table was just cleared, so a row is skipped
            // only if the list itself repeats a dateVal.
            this.dao.insertAll(all);
            return null;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // AsyncTask runs this on a background thread, which Room requires for these queries.
            return reinsertAll(voids);
        }

    }
}
