/*
 * Base for the analytics tables. Subclasses supply the table name, the projection and create.
 * Reads use AlsDBHelper's readable database and clear uses the writable one. migrate drops the
 * table, so data stored under the old version is lost.
 */
package com.quavovo.analytics.dao;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

/**
 * Base of the AlsDBHelper tables: queries, counts and the drop-on-migrate upgrade.
 */
public abstract class AbstractTable implements DatabaseTable {

    protected abstract String[] getProjection();

    protected abstract String getTableName();

    @Override
    public abstract void create(SQLiteDatabase db);

    /**
     * Drops the table; AlsDBHelper.onUpgrade then creates it again.
     */
    @Override
    public void migrate(SQLiteDatabase db, int oldVersion) {
        AlsDBHelper.dropTable(db, getTableName());
    }

    @Override
    public void clear() {
        SQLiteDatabase db = AlsDBHelper.getInstance().getWritableDatabase();
        // A null where clause deletes every row.
        db.delete(getTableName(), null, null);
    }

    protected boolean hasData(Cursor cursor) {
        // False for a null cursor as well as for one with no rows.
        return cursor != null && cursor.getCount() > 0;
    }

    protected void closeCurosr(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * Null where and args return every row. The caller owns the returned Cursor and must close it,
     * for example with closeCurosr.
     */
    public Cursor list() {
        return list(null, null);
    }

    public Cursor list(String where, String[] args) {
        SQLiteDatabase db = AlsDBHelper.getInstance().getReadableDatabase();
        return db.query(getTableName(), getProjection(), where, args, null, null, null);
    }

    /**
     * limit is the SQL LIMIT text passed straight to query, such as "50" for at most fifty rows.
     */
    public Cursor listLimit(String where, String[] args, String limit) {
        SQLiteDatabase db = AlsDBHelper.getInstance().getReadableDatabase();
        return db.query(getTableName(), getProjection(), where, args, null, null, null, limit);
    }

    public long getCount() {
        return getCount(null, null);
    }

    public long getCount(String where, String[] args) {
        SQLiteDatabase db = AlsDBHelper.getInstance().getReadableDatabase();
        // Counts the rows matching where; a null where counts the whole table.
        return DatabaseUtils.queryNumEntries(db, getTableName(), where, args);
    }
}
