/*
 * Base for tables in the shared database. Subclasses name and create their table, and all of them
 * get connections from the DataBaseManager singleton.
 */
package com.quavovo.framework.dao;

import android.database.sqlite.SQLiteDatabase;

/**
 * A table of {@link DataBaseManager}.
 */
public abstract class AbstractTable {

    public abstract String getTableName();

    /**
     * Creates the table if it does not exist.
     */
    public abstract void create(SQLiteDatabase db);

    protected SQLiteDatabase writable() {
        // Gets the connection from DataBaseManager on each call, which opens the database on first
        // use.
        return DataBaseManager.getInstance().getWritableDatabase();
    }

    protected SQLiteDatabase readable() {
        return DataBaseManager.getInstance().getReadableDatabase();
    }

    /**
     * Deletes every row.
     */
    public void clear() {
        // A null where clause makes the delete apply to every row.
        writable().delete(getTableName(), null, null);
    }
}
