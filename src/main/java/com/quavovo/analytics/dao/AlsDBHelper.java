/*
 * Opens the analytics SQLite database as a process-wide singleton and keeps a registry of tables
 * that it creates, migrates, clears and recreates when missing. install must run before
 * getInstance returns non-null, and it registers the event table. onLoad creates any registered
 * table that is missing from the file, then drops the V2 event table. reInit switches to a new
 * database name with a fresh instance whose registry starts empty.
 */
package com.quavovo.analytics.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.quavovo.framework.logger.L;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class AlsDBHelper extends SQLiteOpenHelper {
	public static String TAG = "ALS-DBHelper";
	private static final int DATABASE_VERSION = 4;
	/**
	 * Not final, because reInit replaces it. The new name applies to every instance built
	 * afterwards.
	 */
	private static String DATABASE_NAME = "alssystem.db";

	private final List<DatabaseTable> registeredTables = new LinkedList<DatabaseTable>();

	private static AlsDBHelper instance;

	public static final void install(final Context context) {
		if (instance == null) {
			// Repeat calls do nothing, so the event table is registered only once.
			instance = new AlsDBHelper(context);
			instance.addTable(VEventTable.getInstance());
		}
	}

	/** @return The current instance of DBHelper */
	public static AlsDBHelper getInstance() {
		return instance;
	}
	
	public static final void reInit(final Context context, String dbName) {
		if (instance != null)
			instance.close();
		// The new instance registers no tables, so onCreate and checkTables do nothing for it
		// until addTable is called.
		DATABASE_NAME = dbName;
		instance = new AlsDBHelper(context);
	}

	private AlsDBHelper(final Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public Boolean tableIsExist(SQLiteDatabase aDb, String aTableName){
		if (null == aTableName) return false;
        boolean result = false;
        String sql = "select count(*) from sqlite_master where type ='table' and name =?";
        // The name is trimmed and bound as a parameter. The count is of sqlite_master entries of
        // type table with exactly that name.
        Cursor cursor = aDb.rawQuery(sql, new String[]{aTableName.trim()});
        if (cursor.moveToNext()) {
            int count = cursor.getInt(0);
            if (count > 0) {
                result = true;
            }
        }
        cursor.close();
        return result;
	}

	public void checkTables() {
		// Iterates over a copy, so a table registered during the loop cannot disturb it.
		final List<DatabaseTable> tables = new LinkedList<DatabaseTable>(registeredTables);
		final SQLiteDatabase db = getReadableDatabase();

		for (final DatabaseTable entry : tables) {
			// Every registered table must extend AbstractTable, or this cast throws.
			final AbstractTable table = (AbstractTable) entry;
			if (!tableIsExist(db, table.getTableName())) {
				table.create(getWritableDatabase());
			}
		}
	}
	
    public ArrayList<String> tablesInDB(SQLiteDatabase aDb){
        ArrayList<String> infoList = new ArrayList<String>();
        String sql = "select name from sqlite_master where type='table'";
        Cursor cursor = aDb.rawQuery(sql, null);
        Boolean bResult = cursor.moveToFirst();
        if(bResult){
            do {
                String tableName = cursor.getString(0);
                infoList.add(tableName);
                L.i(TAG, "TableName-->"+tableName);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return infoList;
    }

	/**
	 * Add a table to the registry so that the database takes ownership of it.
	 * 
	 * @param table
	 */
	public void addTable(final DatabaseTable table) {
		registeredTables.add(table);
	}

	@Override
	public void onCreate(final SQLiteDatabase db) {
		for (final DatabaseTable table : registeredTables) {
			table.create(db);
		}
	}

	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
		if (newVersion > oldVersion) {
			for (final DatabaseTable table : registeredTables) {
				// Each table gets the old version and decides its own migration. onCreate then
				// runs every create again, so for VEventTable, whose create has no IF NOT EXISTS,
				// migrate must leave its table dropped.
				table.migrate(db, oldVersion);
			}

			onCreate(db);
		}
	}

	public static void execSQL(final SQLiteDatabase db, final String sql) {
		db.execSQL(sql);
	}

	public static void dropTable(final SQLiteDatabase db, final String table) {
		// Table names are spliced in unquoted, because SQL identifiers cannot be bound as
		// parameters.
		execSQL(db, "DROP TABLE IF EXISTS " + table + ";");
	}

	public static void renameTable(final SQLiteDatabase db, final String sourceTable, final String dstTable) {
		execSQL(db, "ALTER TABLE " + sourceTable + " RENAME TO " + dstTable + ";");
	}

	public void onClear() {
		for (DatabaseTable table : registeredTables) {
			table.clear();
		}
	}

	public void onLoad() {
		// Any SQLiteException in these steps is swallowed, and the remaining steps are skipped
		// without notice.
		try {
			// The returned list is unused; this call only logs each table name.
			tablesInDB(getWritableDatabase());
			checkTables();
			
			// IF EXISTS makes this a no-op once the V2 table is gone.
			dropTable(getWritableDatabase(), "_VEventTable_V2");
		} catch (SQLiteException e) {
		}
	}
}
