/*
 * Gives string key/value tables a shared schema and operations; subclasses supply only the table
 * name. Every method is synchronized on the table instance, so calls on one table run one at a
 * time while different tables do not block each other.
 */
package com.quavovo.framework.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * A table of unique string keys with string values.
 */
public abstract class KeyValueStore extends AbstractTable {
    public static final String KEY = "_key";
    public static final String VALUE = "_value";
    public static final String TIME = "_time";

    @Override
    public void create(SQLiteDatabase db) {
        // The unique key column backs the replace in writeItem and the single-row lookups.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + getTableName() + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY + " TEXT UNIQUE NOT NULL, " + VALUE + " TEXT, " + TIME + " INTEGER)");
    }

    /**
     * Inserts or replaces the value of a key.
     */
    public synchronized void writeItem(String key, String value) {
        // Null keys are dropped because the key column is NOT NULL.
        if (key == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(KEY, key);
        values.put(VALUE, value);
        // The time column records the last write in milliseconds.
        values.put(TIME, System.currentTimeMillis());
        writable().insertWithOnConflict(getTableName(), null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * @return the stored value, or def when the key is missing
     */
    public synchronized String readItem(String key, String def) {
        if (key == null) {
            return def;
        }
        Cursor cursor = readable().query(getTableName(), new String[]{VALUE}, KEY + "=?",
                new String[]{key}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                // A row whose value is null returns null, not def.
                return cursor.getString(0);
            }
            return def;
        } finally {
            cursor.close();
        }
    }

    /**
     * @return true when the key has a row (its value may be null)
     */
    public synchronized boolean hasKeyValue(String key) {
        if (key == null) {
            return false;
        }
        Cursor cursor = readable().query(getTableName(), new String[]{KEY}, KEY + "=?",
                new String[]{key}, null, null, null);
        try {
            // True for any matching row, whatever its value.
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /**
     * @return the number of rows deleted
     */
    public synchronized int deleteItem(String key) {
        if (key == null) {
            return 0;
        }
        return writable().delete(getTableName(), KEY + "=?", new String[]{key});
    }

    /**
     * Deletes every key that starts with the prefix.
     *
     * @return the number of rows deleted
     */
    public synchronized int deleteLikeItem(String keyPrefix) {
        if (keyPrefix == null) {
            return 0;
        }
        // Backslash is escaped first so the escapes added for % and _ are not doubled; for prefix
        // "a_b" the pattern is "a\_b%", which deletes "a_bc" but not "axbc".
        String escaped = keyPrefix.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
        // The Java literal yields ESCAPE '\' in SQL, matching the escaping above.
        return writable().delete(getTableName(), KEY + " LIKE ? ESCAPE '\\'", new String[]{escaped + "%"});
    }
}
