/*
 * Both checks reduce each date to a day number and compare those numbers, so the time of day never
 * matters.
 */
package com.lanrelix.myeasydiary.utils;

import java.util.Calendar;
import java.util.Date;

/**
 * Compares dates by calendar day in the default time zone.
 */
public class DateUtils {
    public static boolean isToday(Date date) {
        return dayOf(date) == dayOf(new Date());
    }

    public static boolean isPastOrToday(Date date) {
        return dayOf(date) <= dayOf(new Date());
    }

    // Year and day of year as one comparable number, e.g. 2026350.
    private static int dayOf(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // DAY_OF_YEAR is at most 366, so multiplying the year by 1000 keeps every day of a year
        // below day 1 of the next.
        return calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
    }
}
