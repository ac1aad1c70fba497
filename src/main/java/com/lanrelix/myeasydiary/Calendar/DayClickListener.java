/*
 * Called after CalendarSelectionListener.onDateSelected, and only for days that are shown.
 */
package com.lanrelix.myeasydiary.Calendar;

/**
 * Implemented by a context hosting CustomCalendarView; position is the cell's index in the grid.
 */
public interface DayClickListener {
    void onDayClick(DayView dayView, int position);
}
