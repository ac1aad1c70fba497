/*
 * Receives the entry that LoadEntryTask looked up, on the main thread.
 */
package com.lanrelix.myeasydiary.callbacks;

import com.lanrelix.myeasydiary.Room.CalendarEntry;

public interface EntryLoadListener {
    void onEntryLoaded(CalendarEntry entry);
}
