/*
 * Declares the calendar entry operations: lookup by date, rating counts, full reads as a plain
 * list or as LiveData, inserts, replace, update, delete and clear-all.
 */
package com.lanrelix.myeasydiary.Room;

import android.arch.lifecycle.LiveData;

import java.util.Date;
import java.util.List;

public interface CalendarEntryDao {
    CalendarEntry findByDate(Date date);
    Integer countByRating(int rating);
    List<CalendarEntry> getAll();
    void insert(CalendarEntry entry);
    void insertAll(List<CalendarEntry> entries);
    LiveData<List<CalendarEntry>>observeAll();
    LiveData<Integer> observeCountByRating(int rating);
    void replace(CalendarEntry calendarEntry);
    void update(CalendarEntry entry);
    void delete(CalendarEntry entry);
    void deleteAll();

}
