/*
 * Callbacks from CustomCalendarView; onMonthChanged receives the 1st of the newly shown month, and
 * a long press never also selects the day.
 */
package com.lanrelix.myeasydiary.Calendar;

import java.util.Date;

/**
 * Told by CustomCalendarView when a day is tapped or long-pressed, or the month changes.
 */
public interface CalendarSelectionListener {
    void onDateSelected(Date date);

    void onMonthChanged(Date date);

    void onDateLongPressed(Date date);
}
