/*
 * Singleton table mapping a unique key to a local file path and a caller-supplied time.
 * DataBaseManager creates it along with the other tables.
 */
package com.quavovo.framework.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * Index of downloaded cache files: key, local path and the time it was stored.
 */
public class FilesTable extends AbstractTable {
    private static final String TABLE = "_lite_files";
    public static final String KEY = "_key";
    public static final String PATH = "_path";
    public static final String TIME = "_time";

    private static volatile FilesTable instance;

    private FilesTable() {
    }

    public static FilesTable getInstance() {
        if (instance == null) {
            synchronized (FilesTable.class) {
                if (instance == null) {
                    instance = new FilesTable();
                }
            }
        }
        return instance;
    }

    @Override
    public String getTableName() {
        return TABLE;
    }

    @Override
    public void create(SQLiteDatabase db) {
        // The UNIQUE NOT NULL key lets writeItem replace a key's row rather than add a second one.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY + " TEXT UNIQUE NOT NULL, " + PATH + " TEXT, " + TIME + " INTEGER)");
    }

    /**
     * Inserts or replaces the file of a key.
     */
    public synchronized void writeItem(String key, String path, long time) {
        // A null key would violate NOT NULL, so the write is skipped.
        if (key == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(KEY, key);
        values.put(PATH, path);
        values.put(TIME, time);
        // On a clashing key, CONFLICT_REPLACE deletes the old row and inserts a new one, so the
        // row's _id changes.
        writable().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
