/*
 * Room database exposing one DAO for calendar entries.
 */
package com.lanrelix.myeasydiary.Room;

import android.arch.persistence.room.RoomDatabase;

public abstract class AppDatabase extends RoomDatabase {
    public abstract CalendarEntryDao calendarEntryDao();
}
