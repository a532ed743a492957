/*
 * Singleton SQLiteOpenHelper that registers the framework's tables in its constructor. It runs
 * each table's create() when the database is created, upgraded or opened for writing. Every
 * create() shown uses CREATE TABLE IF NOT EXISTS, so repeating it is harmless, and a newly
 * registered table is added without a version change. Tables reach the database through
 * getInstance(), so Lite.getContext() must return a context on first use.
 */
package com.quavovo.framework.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quavovo.framework.Lite;
import com.quavovo.framework.dao.v2.DownLoadTable;
import com.quavovo.framework.logger.L;

import java.util.ArrayList;
import java.util.List;

/**
 * The framework's SQLite database. It owns the key/value, config, cache, file and download
 * tables and creates any that are missing when it opens. Built on first use from
 * {@link Lite#getContext()}, so a table can be used before {@link #onLoad()} runs.
 */
public class DataBaseManager extends SQLiteOpenHelper {
    private static final String TAG = "DataBaseManager";
    private static final String DATABASE_NAME = "lite_framework.db";
    private static final int DATABASE_VERSION = 1;

    private static volatile DataBaseManager instance;

    /**
     * Tables in registration order; create() runs over them in this order.
     */
    private final List<AbstractTable> tables = new ArrayList<>();

    public static DataBaseManager getInstance() {
        if (instance == null) {
            synchronized (DataBaseManager.class) {
                if (instance == null) {
                    instance = new DataBaseManager(Lite.getContext());
                }
            }
        }
        return instance;
    }

    private DataBaseManager(Context context) {
        // Keeping the application context stops the helper from holding onto an Activity.
        super(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
        tables.add(KeyValueTable.getInstance());
        tables.add(ConfigTable.getInstance());
        tables.add(CacheTable.getInstance());
        tables.add(FilesTable.getInstance());
        tables.add(DownLoadTable.getInstance());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (AbstractTable table : tables) {
            table.create(db);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only adds missing tables; existing tables keep their columns and rows.
        onCreate(db);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // Table creation is skipped on a read-only connection.
        if (!db.isReadOnly()) {
            onCreate(db);
        }
    }

    /**
     * Opens the database, creating missing tables.
     */
    public void onLoad() {
        try {
            // Opening for writing triggers onCreate and onOpen; a failure is logged, not thrown,
            // so later table calls try to open again.
            getWritableDatabase();
        } catch (Exception e) {
            L.i(TAG, "onLoad failed: " + e);
        }
    }
}
