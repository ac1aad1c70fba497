/*
 * Holds one CalendarEntry, set once in the constructor and read back through getEntry.
 */
package com.lanrelix.myeasydiary.model;

import com.lanrelix.myeasydiary.Room.CalendarEntry;

public class EntryWrapper {
    CalendarEntry entry;

    public EntryWrapper(CalendarEntry entry) {
        this.entry = entry;
    }

    public CalendarEntry getEntry() {
        return entry;
    }
}
