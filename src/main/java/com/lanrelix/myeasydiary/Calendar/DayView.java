/*
 * Holds the Date it was bound to and shows its day of month, computed in the default time zone;
 * until bind runs, getDate returns null.
 */
package com.lanrelix.myeasydiary.Calendar;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

/**
 * One day cell of CustomCalendarView, showing the day of month of its date.
 */
public class DayView extends TextView {
    private Date date;

    public DayView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    /**
     * Called once per cell by refreshCalendar.
     */
    public void bind(Date date) {
        this.date = date;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
    }

    public Date getDate() {
        return date;
    }
}
