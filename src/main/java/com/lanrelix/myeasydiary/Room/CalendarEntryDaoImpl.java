/*
 * Backs the calendar entry DAO with prepared SQL on the CalendarEntry table. Two insert adapters
 * differ only in conflict handling: insert and insertAll ignore a clashing date, while replace
 * overwrites it. Update and delete find rows by dateVal, and one reusable statement clears the
 * table. Each write runs in a transaction. Each read acquires a pooled query, maps cursor rows to
 * CalendarEntry objects, then closes the cursor and releases the query. The LiveData reads
 * register a weak invalidation observer on their first compute, so any change to CalendarEntry
 * triggers a fresh query.
 */
package com.lanrelix.myeasydiary.Room;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class CalendarEntryDaoImpl implements CalendarEntryDao {
    /**
     * The shared database. It supplies transactions, queries and the invalidation tracker.
     */
    private final RoomDatabase __db;
    /**
     * INSERT OR IGNORE adapter used by insert and insertAll.
     */
    private final EntityInsertionAdapter __insertionAdapterOfCalendarEntry;
    /**
     * INSERT OR REPLACE adapter used only by replace.
     */
    private final EntityInsertionAdapter __insertionAdapterOfCalendarEntry_1;
    /**
     * Deletes by dateVal alone. The entry's other fields play no part.
     */
    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfCalendarEntry;
    /**
     * Updates by dateVal. Used by update.
     */
    private final EntityDeletionOrUpdateAdapter __updateAdapterOfCalendarEntry;
    /**
     * One compiled DELETE statement, reused through acquire and release.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;
    public CalendarEntryDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfCalendarEntry = new EntityInsertionAdapter<CalendarEntry>(__db) {
            @Override
            public String createQuery() {
                // With dateVal as the primary key, inserting a second entry for a day that already
                // has one is silently dropped. For example, an existing row with rating 1 and a
                // new one with rating 3 leaves rating 1.
                return "INSERT OR IGNORE INTO `CalendarEntry`(`id`,`dateVal`,`rating`,`message`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, CalendarEntry value) {
                // The bind positions 1 to 4 follow the column list order: id, dateVal, rating,
                // message.
                stmt.bindLong(1, value.getId());
                final Long _tmp;
                // The date goes through DateConverter, and a null result is bound as SQL NULL.
                _tmp = DateConverter.toTimestamp(value.getDateVal());
                if (_tmp == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindLong(2, _tmp);
                }
                stmt.bindLong(3, value.getRating());
                // A null message is stored as NULL rather than as text.
                if (value.getMessage() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getMessage());
                }
            }
        };
        this.__insertionAdapterOfCalendarEntry_1 = new EntityInsertionAdapter<CalendarEntry>(__db) {
            @Override
            public String createQuery() {
                // On a dateVal clash, the old row is deleted and the new one inserted. For
                // example, rating 1 followed by a replace with rating 3 leaves rating 3.
                return "INSERT OR REPLACE INTO `CalendarEntry`(`id`,`dateVal`,`rating`,`message`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, CalendarEntry value) {
                stmt.bindLong(1, value.getId());
                final Long _tmp;
                _tmp = DateConverter.toTimestamp(value.getDateVal());
                if (_tmp == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindLong(2, _tmp);
                }
                stmt.bindLong(3, value.getRating());
                if (value.getMessage() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getMessage());
                }
            }
        };
        this.__deletionAdapterOfCalendarEntry = new EntityDeletionOrUpdateAdapter<CalendarEntry>(__db) {
            @Override
            public String createQuery() {
                // An entry whose date has no row deletes nothing and raises no error.
                return "DELETE FROM `CalendarEntry` WHERE `dateVal` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, CalendarEntry value) {
                final Long _tmp;
                _tmp = DateConverter.toTimestamp(value.getDateVal());
                if (_tmp == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, _tmp);
                }
            }
        };
        this.__updateAdapterOfCalendarEntry = new EntityDeletionOrUpdateAdapter<CalendarEntry>(__db) {
            @Override
            public String createQuery() {
                // dateVal is set to the same value it is matched on, so only id, rating and
                // message actually change. OR ABORT makes a constraint failure abort the
                // statement.
                return "UPDATE OR ABORT `CalendarEntry` SET `id` = ?,`dateVal` = ?,`rating` = ?,`message` = ? WHERE `dateVal` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, CalendarEntry value) {
                stmt.bindLong(1, value.getId());
                final Long _tmp;
                _tmp = DateConverter.toTimestamp(value.getDateVal());
                if (_tmp == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindLong(2, _tmp);
                }
                stmt.bindLong(3, value.getRating());
                if (value.getMessage() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getMessage());
                }
                // Position 5 binds the date a second time for the WHERE clause.
                final Long _tmp_1;
                _tmp_1 = DateConverter.toTimestamp(value.getDateVal());
                if (_tmp_1 == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindLong(5, _tmp_1);
                }
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Removes every row. The same statement object is reused across calls.
                final String _query = "Delete  FROM CalendarEntry";
                return _query;
            }
        };
    }

    @Override
    public CalendarEntry findByDate(Date date) {
        // A null date binds NULL, and dateVal == NULL is never true in SQL, so a null date always
        // returns null.
        final String _sql = "SELECT * FROM CalendarEntry WHERE dateVal == ?";
        // Taken from Room's query pool with one argument slot, and returned to the pool in the
        // finally block.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        final Long _tmp;
        _tmp = DateConverter.toTimestamp(date);
        if (_tmp == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, _tmp);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            // Column indices are looked up by name, so this mapping does not depend on the table's
            // column order.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfDateVal = _cursor.getColumnIndexOrThrow("dateVal");
            final int _cursorIndexOfRating = _cursor.getColumnIndexOrThrow("rating");
            final int _cursorIndexOfMessage = _cursor.getColumnIndexOrThrow("message");
            final CalendarEntry _result;
            // Only the first row is read. The dateVal primary key allows at most one match anyway.
            if(_cursor.moveToFirst()) {
                _result = new CalendarEntry();
                _result.setId(_cursor.getInt(_cursorIndexOfId));
                final Long _tmp_1;
                if (_cursor.isNull(_cursorIndexOfDateVal)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getLong(_cursorIndexOfDateVal);
                }
                _result.setDateVal(DateConverter.toDate(_tmp_1));
                _result.setRating(_cursor.getInt(_cursorIndexOfRating));
                _result.setMessage(_cursor.getString(_cursorIndexOfMessage));
            } else {
                // No row for that date gives null rather than an empty entry.
                _result = null;
            }
            return _result;
        } finally {
            // Closing the cursor and releasing the statement in finally frees both even when
            // mapping throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public Integer countByRating(int rating) {
        // count(*) always yields exactly one non-null row, so a rating with no entries returns 0.
        // The null branches below are never taken for this query.
        final String _sql = "SELECT count (*) FROM CalendarEntry where rating==?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, rating);
        final Cursor _cursor = __db.query(_statement);
        try {
            final Integer _result;
            if(_cursor.moveToFirst()) {
                final Integer _tmp;
                if (_cursor.isNull(0)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getInt(0);
                }
                _result = _tmp;
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<CalendarEntry> getAll() {
        // There is no ORDER BY, so callers must not rely on row order here, unlike observeAll.
        final String _sql = "SELECT * FROM CalendarEntry";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfDateVal = _cursor.getColumnIndexOrThrow("dateVal");
            final int _cursorIndexOfRating = _cursor.getColumnIndexOrThrow("rating");
            final int _cursorIndexOfMessage = _cursor.getColumnIndexOrThrow("message");
            // Pre-sized to the row count. An empty table returns an empty list, not null.
            final List<CalendarEntry> _result = new ArrayList<CalendarEntry>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final CalendarEntry _item;
                _item = new CalendarEntry();
                _item.setId(_cursor.getInt(_cursorIndexOfId));
                final Long _tmp;
                if (_cursor.isNull(_cursorIndexOfDateVal)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getLong(_cursorIndexOfDateVal);
                }
                _item.setDateVal(DateConverter.toDate(_tmp));
                _item.setRating(_cursor.getInt(_cursorIndexOfRating));
                _item.setMessage(_cursor.getString(_cursorIndexOfMessage));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void insert(CalendarEntry entry) {
        // The write sits between beginTransaction() and endTransaction(). endTransaction() runs in finally
        // even if the write throws, and setTransactionSuccessful() is reached only after it succeeds.
        __db.beginTransaction();
        try {
            // A dateVal already present is skipped without an exception, and the transaction still
            // commits.
            __insertionAdapterOfCalendarEntry.insert(entry);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insertAll(List<CalendarEntry> entries) {
        __db.beginTransaction();
        try {
            // The whole list goes in one transaction. An exception rolls back every row, and an
            // empty list commits nothing.
            __insertionAdapterOfCalendarEntry.insert(entries);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public LiveData<List<CalendarEntry>> observeAll() {
        // Ordered by id, which is not unique, so rows with equal ids come back in no fixed order.
        final String _sql = "SELECT * FROM CalendarEntry ORDER BY id ASC";
        // Acquired once and reused by every recompute. It is released only in finalize, not after
        // each query.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return new ComputableLiveData<List<CalendarEntry>>() {
            private InvalidationTracker.Observer _observer;

            @Override
            protected List<CalendarEntry> compute() {
                // The observer is created on the first compute. It is registered weakly, so the
                // field here is what keeps it alive for as long as this LiveData source exists.
                if (_observer == null) {
                    _observer = new InvalidationTracker.Observer("CalendarEntry") {
                        @Override
                        public void onInvalidated(Set<String> tables) {
                            // Marks the data stale, so Room runs compute again and posts the fresh
                            // list.
                            invalidate();
                        }
                    };
                    __db.getInvalidationTracker().addWeakObserver(_observer);
                }
                final Cursor _cursor = __db.query(_statement);
                try {
                    final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                    final int _cursorIndexOfDateVal = _cursor.getColumnIndexOrThrow("dateVal");
                    final int _cursorIndexOfRating = _cursor.getColumnIndexOrThrow("rating");
                    final int _cursorIndexOfMessage = _cursor.getColumnIndexOrThrow("message");
                    final List<CalendarEntry> _result = new ArrayList<CalendarEntry>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final CalendarEntry _item;
                        _item = new CalendarEntry();
                        _item.setId(_cursor.getInt(_cursorIndexOfId));
                        final Long _tmp;
                        if (_cursor.isNull(_cursorIndexOfDateVal)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getLong(_cursorIndexOfDateVal);
                        }
                        _item.setDateVal(DateConverter.toDate(_tmp));
                        _item.setRating(_cursor.getInt(_cursorIndexOfRating));
                        _item.setMessage(_cursor.getString(_cursorIndexOfMessage));
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Only the cursor is closed, because the statement is still needed for later
                    // recomputes.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // The pooled statement is returned when this object is garbage collected.
                _statement.release();
            }
        }.getLiveData();
    }

    @Override
    public LiveData<Integer> observeCountByRating(int rating) {
        // The rating is bound once, so each returned LiveData counts one fixed rating. A different
        // rating needs a new call, which CalendarViewModel makes through switchMap.
        final String _sql = "SELECT count (*) FROM CalendarEntry where rating==?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, rating);
        return new ComputableLiveData<Integer>() {
            private InvalidationTracker.Observer _observer;

            @Override
            protected Integer compute() {
                if (_observer == null) {
                    _observer = new InvalidationTracker.Observer("CalendarEntry") {
                        @Override
                        public void onInvalidated(Set<String> tables) {
                            invalidate();
                        }
                    };
                    __db.getInvalidationTracker().addWeakObserver(_observer);
                }
                final Cursor _cursor = __db.query(_statement);
                try {
                    final Integer _result;
                    if(_cursor.moveToFirst()) {
                        final Integer _tmp;
                        if (_cursor.isNull(0)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getInt(0);
                        }
                        _result = _tmp;
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        }.getLiveData();
    }

    @Override
    public void replace(CalendarEntry calendarEntry) {
        __db.beginTransaction();
        try {
            // Uses the OR REPLACE adapter, so an existing row for the same date is overwritten
            // instead of kept.
            __insertionAdapterOfCalendarEntry_1.insert(calendarEntry);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        // The shared statement is acquired outside the try and released in finally, after endTransaction().
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            // Deletes every row inside the transaction. The statement object is returned to the
            // shared statement afterwards in finally.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override
    public void update(CalendarEntry entry) {
        __db.beginTransaction();
        try {
            // The update adapter finds the row by dateVal.
            __updateAdapterOfCalendarEntry.handle(entry);
            // Reached even when no row matched the date, so updating a missing day commits as a
            // no-op.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(CalendarEntry entry) {
        __db.beginTransaction();
        try {
            // An entry whose dateVal matches no row removes nothing.
            __deletionAdapterOfCalendarEntry.handle(entry);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }
}
