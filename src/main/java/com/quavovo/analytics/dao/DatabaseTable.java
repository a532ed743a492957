/*
 * Contract that AbstractTable implements. migrate receives the schema version the database had
 * before the upgrade.
 */
package com.quavovo.analytics.dao;

import android.database.sqlite.SQLiteDatabase;

/**
 * A table owned by AlsDBHelper: created, migrated and cleared with the database.
 */
public interface DatabaseTable {

    void create(SQLiteDatabase db);

    void migrate(SQLiteDatabase db, int oldVersion);

    void clear();
}
