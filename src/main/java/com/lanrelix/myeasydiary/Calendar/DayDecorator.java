/*
 * Runs in list order before the cell's tap listeners are attached.
 */
package com.lanrelix.myeasydiary.Calendar;

/**
 * Styles one day cell; CustomCalendarView calls it for every shown day on each refresh.
 */
public interface DayDecorator {
    void decorate(DayView dayView);
}
