/*
 * Supplies the Room machinery behind AppDatabase. It opens schema version 1 with a single
 * CalendarEntry table keyed on dateVal, checks the on-disk table against the expected columns
 * after a migration, and forwards create and open events to registered callbacks. It also deletes
 * all rows inside a transaction, tracks changes to CalendarEntry so LiveData queries recompute,
 * and hands out one lazily built DAO shared by all callers.
 */
package com.lanrelix.myeasydiary.Room;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

public class AppDatabase_Impl extends AppDatabase {
    /**
     * Volatile so that the unsynchronized first check in calendarEntryDao sees a fully constructed
     * DAO published by another thread.
     */
    private volatile CalendarEntryDao _calendarEntryDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // Schema version 1. Opening a database stored with a different version goes through Room's
        // migration path, which then runs validateMigration.
        final RoomOpenHelper _openHelper = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `CalendarEntry`");
            }

            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // dateVal is the primary key, so each day holds at most one row. id is NOT NULL
                // but not unique, so two rows may share an id.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `CalendarEntry` (`id` INTEGER NOT NULL, `dateVal` INTEGER, `rating` INTEGER NOT NULL, `message` TEXT, PRIMARY KEY(`dateVal`))");
                // The master table stores the schema identity hash, which RoomOpenHelper compares
                // on each open to detect a schema that changed without a version change.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"77405a10d354b5f836214448239ac841\")");
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The database and invalidation tracker are set up before user callbacks run, so
                // callbacks can already issue queries.
                AppDatabase_Impl.this.mDatabase = _db;
                AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        AppDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                // Runs only when the database file is first created. CalendarDatabaseHolder
                // registers a callback here that starts its reinsert task.
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        AppDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            protected void validateMigration(SupportSQLiteDatabase _db) {
                // Each Column takes a name, a type, a not-null flag and a primary-key position.
                // dateVal at position 1 is the only key column, and the other columns use 0.
                final HashMap<String, TableInfo.Column> _columnsCalendarEntry = new HashMap<String, TableInfo.Column>(4);
                _columnsCalendarEntry.put("id", new TableInfo.Column("id", "INTEGER", true, 0));
                _columnsCalendarEntry.put("dateVal", new TableInfo.Column("dateVal", "INTEGER", false, 1));
                _columnsCalendarEntry.put("rating", new TableInfo.Column("rating", "INTEGER", true, 0));
                _columnsCalendarEntry.put("message", new TableInfo.Column("message", "TEXT", false, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysCalendarEntry = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesCalendarEntry = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoCalendarEntry = new TableInfo("CalendarEntry", _columnsCalendarEntry, _foreignKeysCalendarEntry, _indicesCalendarEntry);
                final TableInfo _existingCalendarEntry = TableInfo.read(_db, "CalendarEntry");
                // Any difference in columns, types, nullability, keys or indices throws here,
                // which stops the open instead of running on a mismatched table.
                if (!_infoCalendarEntry.equals(_existingCalendarEntry)) {
                    throw new IllegalStateException("Migration didn't properly handle CalendarEntry(com.lanrelix.myeasydiary.Room.CalendarEntry).\n"
                            + " Expected:\n" + _infoCalendarEntry + "\n"
                            + " Found:\n" + _existingCalendarEntry);
                }
            }
        }, "77405a10d354b5f836214448239ac841", "ad4f83c0a8dc9f674ac1c1dccce95ee6");
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openHelper).build();
        final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    public void clearAllTables() {
        // Throws if called on the main thread. Callers must use a background thread.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            // Runs inside a transaction, so rows are removed only if the transaction is marked
            // successful before endTransaction.
            _db.execSQL("DELETE FROM `CalendarEntry`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
        }
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Only CalendarEntry is tracked. The DAO's observeAll and observeCountByRating register
        // observers on this name.
        return new InvalidationTracker(this, "CalendarEntry");
    }

    @Override
    public CalendarEntryDao calendarEntryDao() {
        // Double-checked locking: the fast path skips the lock once the DAO exists, and the check
        // inside the lock stops two threads from each building a DAO.
        if (_calendarEntryDao != null) {
            return _calendarEntryDao;
        } else {
            synchronized (this) {
                if(_calendarEntryDao == null) {
                    _calendarEntryDao = new CalendarEntryDaoImpl(this);
                }
                return _calendarEntryDao;
            }
        }
    }
}
