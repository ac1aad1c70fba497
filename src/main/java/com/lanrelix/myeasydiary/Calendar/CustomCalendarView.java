/*
 * Builds its whole view tree in code: a header row (previous button, title, next button) and a day
 * grid that each refreshCalendar call rebuilds from scratch. Nothing appears in the grid until
 * refreshCalendar is called, and the setters for first day of week, overflow days and decorators
 * only take effect on the next refresh. Tapping a shown day moves currentCalendar to that day,
 * then tells the listener and a DayClickListener host. The header buttons go through changeMonth,
 * which refreshes on the 1st of the target month and then reports the month change.
 */
package com.lanrelix.myeasydiary.Calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Month view: a title with previous/next buttons, a weekday row and the month's days in a
 * 7-column grid. Built in code, without layouts or resources.
 */
public class CustomCalendarView extends LinearLayout {
    /**
     * Starts at the current time; refreshCalendar replaces it with a clone of its argument, and a
     * tap overwrites its time with the tapped date.
     */
    private Calendar currentCalendar = Calendar.getInstance();
    private int firstDayOfWeek = Calendar.SUNDAY;
    private boolean showOverflowDate = true;
    private List<DayDecorator> decorators = new ArrayList<>();
    private CalendarSelectionListener calendarListener;
    private final TextView titleView;
    private final LinearLayout daysLayout;

    public CustomCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        // The header is child 0 of this view and previous is the header's child 0; the tests reach
        // the previous button by those indices.
        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        Button previous = new Button(context);
        previous.setText("<");
        previous.setOnClickListener(v -> changeMonth(-1));
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        Button next = new Button(context);
        next.setText(">");
        next.setOnClickListener(v -> changeMonth(1));
        header.addView(previous);
        header.addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        header.addView(next);
        addView(header);

        daysLayout = new LinearLayout(context);
        daysLayout.setOrientation(VERTICAL);
        addView(daysLayout);
    }

    /**
     * A java.util.Calendar day constant, e.g. Calendar.MONDAY (2).
     */
    public void setFirstDayOfWeek(int firstDayOfWeek) {
        this.firstDayOfWeek = firstDayOfWeek;
    }

    /**
     * Whether the days of the previous and next month filling the first and last week are shown.
     */
    public void setShowOverflowDate(boolean showOverflowDate) {
        this.showOverflowDate = showOverflowDate;
    }

    public void setCalendarListener(CalendarSelectionListener calendarListener) {
        this.calendarListener = calendarListener;
    }

    public void setDecorators(List<DayDecorator> decorators) {
        this.decorators = decorators;
    }

    /**
     * The month shown; after a tap, the tapped day.
     */
    public Calendar getCurrentCalendar() {
        return currentCalendar;
    }

    /**
     * Shows the month of the given calendar, which also becomes the current calendar.
     */
    public void refreshCalendar(Calendar calendar) {
        // Cloned so that later taps and month changes don't change the caller's Calendar.
        currentCalendar = (Calendar) calendar.clone();
        titleView.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(currentCalendar.getTime()));
        daysLayout.removeAllViews();

        String[] weekdays = DateFormatSymbols.getInstance().getShortWeekdays();
        LinearLayout weekRow = new LinearLayout(getContext());
        for (int i = 0; i < 7; i++) {
            TextView weekday = new TextView(getContext());
            weekday.setGravity(Gravity.CENTER);
            // Maps column i to a Calendar weekday constant 1..7, wrapping past SATURDAY: with
            // firstDayOfWeek MONDAY (2), i=0 gives 2 and i=6 gives (1+6)%7+1 = 1, SUNDAY.
            weekday.setText(weekdays[(firstDayOfWeek - 1 + i) % 7 + 1]);
            weekRow.addView(weekday, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        daysLayout.addView(weekRow);

        // Starts the grid on the first day of week on or before the 1st of the month.
        Calendar day = (Calendar) currentCalendar.clone();
        day.set(Calendar.DAY_OF_MONTH, 1);
        int month = day.get(Calendar.MONTH);
        // Number of leading cells before the 1st; the +7 keeps it non-negative. A month whose 1st
        // is a Wednesday (4) gets offset 3 with SUNDAY first and 2 with MONDAY first.
        int offset = (day.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7;
        // Rows needed, rounded up: offset 3 and 31 days give (3+31+6)/7 = 5; a 28-day month
        // starting on the first day of week gives exactly 4.
        int weeks = (offset + day.getActualMaximum(Calendar.DAY_OF_MONTH) + 6) / 7;
        day.add(Calendar.DAY_OF_MONTH, -offset);

        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        for (int w = 0; w < weeks; w++) {
            LinearLayout row = new LinearLayout(getContext());
            for (int d = 0; d < 7; d++) {
                DayView dayView = new DayView(getContext());
                dayView.bind(day.getTime());
                dayView.setPadding(0, padding, 0, padding);
                // Overflow cells stay in the grid as INVISIBLE so the columns keep their place,
                // but they get no decorators or listeners; when overflow is shown they are bound
                // like days of the month.
                if (day.get(Calendar.MONTH) != month && !showOverflowDate) {
                    dayView.setVisibility(View.INVISIBLE);
                } else {
                    // position counts cells from 0 at the grid's top-left, overflow cells
                    // included, so w=1, d=3 gives 10.
                    bindDay(dayView, w * 7 + d);
                }
                row.addView(dayView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
                day.add(Calendar.DAY_OF_MONTH, 1);
            }
            daysLayout.addView(row);
        }
    }

    // Decorates a shown day and hooks up its tap and long tap.
    private void bindDay(final DayView dayView, final int position) {
        // Decorators run in list order before the listeners below are set, so any click listener a
        // decorator sets on the cell is replaced.
        for (DayDecorator decorator : decorators) {
            decorator.decorate(dayView);
        }
        dayView.setOnClickListener(v -> {
            // Updated before the callbacks so that a listener reading getCurrentCalendar already
            // sees the tapped day.
            currentCalendar.setTime(dayView.getDate());
            if (calendarListener != null) {
                calendarListener.onDateSelected(dayView.getDate());
            }
            if (getContext() instanceof DayClickListener) {
                ((DayClickListener) getContext()).onDayClick(dayView, position);
            }
        });
        dayView.setOnLongClickListener(v -> {
            if (calendarListener != null) {
                calendarListener.onDateLongPressed(dayView.getDate());
            }
            // Returning true consumes the long press, so no click, and so no selection, follows
            // it.
            return true;
        });
    }

    // Moves to the first day of the month delta months away.
    private void changeMonth(int delta) {
        Calendar calendar = (Calendar) currentCalendar.clone();
        // Moving to the 1st first keeps the result on the 1st: from day 31, adding a month would
        // otherwise clamp to the target month's last day.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, delta);
        refreshCalendar(calendar);
        if (calendarListener != null) {
            calendarListener.onMonthChanged(calendar.getTime());
        }
    }
}
