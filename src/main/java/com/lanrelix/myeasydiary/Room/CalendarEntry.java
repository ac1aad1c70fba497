/*
 * Plain getter/setter bean for one day's entry; Gson writes and reads these fields for backups, so
 * renaming a field changes the JSON keys and breaks restoring older backups.
 */
package com.lanrelix.myeasydiary.Room;

import java.util.Date;

/**
 * One row of the CalendarEntry table: the mood rating and message of one day.
 */
public class CalendarEntry {
    private int id;
    private Date dateVal;
    /**
     * In the tests 1, 2 and 3 show as Happy, Neutral and Sad, and 0 means no mood was picked.
     */
    private int rating;
    private String message;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Date getDateVal() {
        return dateVal;
    }

    public void setDateVal(Date dateVal) {
        this.dateVal = dateVal;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
