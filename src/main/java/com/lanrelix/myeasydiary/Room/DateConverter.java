/*
 * Two-way conversion between Date and a Long of epoch milliseconds, so a round trip gives back an
 * equal Date.
 */
package com.lanrelix.myeasydiary.Room;

import java.util.Date;

/**
 * Stores dates as epoch milliseconds; null stays null both ways.
 */
public class DateConverter {
    public static Long toTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }

    public static Date toDate(Long timestamp) {
        return timestamp == null ? null : new Date(timestamp);
    }
}
