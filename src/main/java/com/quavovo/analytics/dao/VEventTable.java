/*
 * Stores queued analytics events in one SQLite table, one row per event key, with a numeric type,
 * uid, body text and time string. The single instance is registered with AlsDBHelper by install
 * and reaches the database through AlsDBHelper.getInstance, so install must run first. writeItem
 * upserts by key using the row id from hasItem. The readers build VEventItem objects from cursor
 * rows, and deletions work by a single key or a list of keys.
 */
package com.quavovo.analytics.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.quavovo.framework.util.StringCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VEventTable extends AbstractTable {
	private String TAG = "VEventTable";
	
	private VEventTable() {
	}

	public final static class Fields implements BaseColumns {
		public static final String TAB_NAME    = "_VEventTable_V3";
		public static final String DATA_KEY    = "_DATA_KEY";
		public static final String DATA_TYPE   = "_DATA_TYPE";
		public static final String DATA_UID    = "_DATA_UID";
		public static final String DATA_BODY   = "_DATA_BODY";
		public static final String DATA_TIME   = "_DATA_TIME";

		/**
		 * This projection order differs from the create statement, where time comes before body.
		 * The getters below look columns up by name, so the order does not matter.
		 */
		public static final String[] COLUMNS = new String[] { _ID, DATA_KEY, DATA_TYPE, DATA_UID, DATA_BODY, DATA_TIME };
	}

	static int getId(final Cursor cursor) {
		int index = cursor.getColumnIndex(Fields._ID);
		return cursor.getInt(index);
	}
	static String getKey(final Cursor cursor) {
		return cursor.getString(cursor.getColumnIndex(Fields.DATA_KEY));
	}
	static String getBody(final Cursor cursor) {
		return cursor.getString(cursor.getColumnIndex(Fields.DATA_BODY));
	}
	static int getType(final Cursor cursor) {
		return cursor.getInt(cursor.getColumnIndex(Fields.DATA_TYPE));
	}
	static String getUid(final Cursor cursor) {
		return cursor.getString(cursor.getColumnIndex(Fields.DATA_UID));
	}
	static String getTime(final Cursor cursor) {
		return cursor.getString(cursor.getColumnIndex(Fields.DATA_TIME));
	}

	private static VEventTable instance;
	public static VEventTable getInstance() {
		// Created lazily, without locking.
		if (instance == null)
			instance = new VEventTable();
		return instance;
	}


	@Override
	public void create(final SQLiteDatabase db) {
		// Plain CREATE TABLE fails if the table already exists, so callers run it only when the
		// table is absent.
		AlsDBHelper.execSQL(db, "CREATE TABLE " + Fields.TAB_NAME + " (" + Fields._ID + " INTEGER PRIMARY KEY," + Fields.DATA_KEY + " TEXT," + Fields.DATA_TYPE + " INTEGER," + Fields.DATA_UID + " TEXT," + Fields.DATA_TIME + " TEXT," + Fields.DATA_BODY + " TEXT" + ");");
	}

	public int writeItem(String id, int type, String body, String uid, String time) {
		ContentValues values = new ContentValues();

		values.put(Fields.DATA_KEY, id);
		values.put(Fields.DATA_TYPE, type);
		values.put(Fields.DATA_BODY, body);
        values.put(Fields.DATA_UID, uid);
        values.put(Fields.DATA_TIME,time);

		final SQLiteDatabase db = AlsDBHelper.getInstance().getWritableDatabase();

		int index = hasItem(id);
		// A stored key is overwritten in place by row id, and the updated row count is returned.
		// Otherwise the new row id is returned, cast to int, which is -1 if the insert fails.
		if (index > -1) {
			return db.update(getTableName(), values, Fields._ID + "=?", new String[] { String.valueOf(index) });
		} else
			return (int) db.insert(getTableName(), null, values);
	}

	public int deleteItem(String id) {
		try {
			SQLiteDatabase db = AlsDBHelper.getInstance().getWritableDatabase();
			// Removes every row with that key. Any error is turned into 0 deleted rows.
			return db.delete(getTableName(), Fields.DATA_KEY + "=?", new String[] { id });
		} catch (Exception e) {
			return 0;
		}
	}
	
	public int deleteItems(List<String> ids) {
		try {
			String[] strIds = ids.toArray(new String[ids.size()]);
			SQLiteDatabase db = AlsDBHelper.getInstance().getWritableDatabase();
			StringBuffer condition = new StringBuffer(" in (");
	        // Example: keys a and b'c build " in ('a','b''c')", so the delete runs on _DATA_KEY in
	        // ('a','b''c'). Any exception returns 0.
	        for (int i = 0, count = ids.size(); i < count; ) {
	        	condition.append("'");
	        	// escape quotes so a key cannot break out of the literal
	        	condition.append(String.valueOf(ids.get(i)).replace("'", "''"));
	        	condition.append("'");
	            if (++i < count){
	            	condition.append(",");
	            }
	        }
	        condition.append(")");
			return db.delete(getTableName(), Fields.DATA_KEY + condition.toString(), null);
		} catch (Exception e) {
			return 0;
		}
	}

	public int hasItem(String id) {
		SQLiteDatabase db = AlsDBHelper.getInstance().getReadableDatabase();
		int index = -1;
		Cursor cursor = db.query(getTableName(), getProjection(), Fields.DATA_KEY + "=?", new String[] { id }, null, null, null);
		// Returns the _ID of the first matching row, or -1 when no row matches.
		if (hasData(cursor)){
			cursor.moveToFirst();
			index = getId(cursor);
			closeCurosr(cursor);
		}
		else{
			closeCurosr(cursor);
		}
		return index;
	}

	public boolean hasKeyValue(String key) {
		SQLiteDatabase db = AlsDBHelper.getInstance().getReadableDatabase();
		Cursor cursor = db.query(getTableName(), getProjection(), Fields.DATA_KEY + "=?", new String[] { key }, null, null, null);
		// Only existence matters, and the cursor is closed before returning.
		if (hasData(cursor)){
			cursor.moveToFirst();
			closeCurosr(cursor);
			return Boolean.TRUE;
		}
		else
		    closeCurosr(cursor);
		    return Boolean.FALSE;
	}

	public Map<String, String> readMap() {
		Map<String, String> map = new HashMap<String, String>();
		Cursor cursor = list();
		cursor.moveToFirst();

		// If a key appears in several rows, the last one read wins.
		while (!cursor.isAfterLast()) {
			map.put(getKey(cursor), getBody(cursor));
			cursor.moveToNext();
		}
		closeCurosr(cursor);
		return map;
	}

	public VEventItem readItem(String id) {
		Cursor cursor = list(Fields.DATA_KEY + "=?", new String[] { id });
		// Stays null when no row matches. A found item gets id, uid and body only, so type stays
		// 0.
		VEventItem entity = null;
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();

			id = getKey(cursor);
			entity = new VEventItem();
			entity.id = id;
			entity.uid = getUid(cursor);
			entity.body = getBody(cursor);
		}
		closeCurosr(cursor);
		return entity;
	}

	public List<VEventItem> readList(int size, int type, String sortType) {
        List<VEventItem> vList = new ArrayList<VEventItem>();

        // The selection is _DATA_TYPE followed directly by sortType, so sortType must hold the
        // comparison and one ? that receives type. For example, sortType "=?" with type 2 selects
        // type-2 rows; size becomes the row limit.
        Cursor cursor = this.listLimit(StringCompat.string(new String[]{Fields.DATA_TYPE, sortType}), new String[]{String.valueOf(type)}, String.valueOf(size));
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
        	String id = getKey(cursor);
            VEventItem entity = new VEventItem();
            entity.id = id;
            entity.uid = getUid(cursor);
            entity.body = getBody(cursor);
            // The time column is not copied into the item.
            entity.type = getType(cursor);

            vList.add(entity);
            cursor.moveToNext();
        }

        closeCurosr(cursor);
        return vList;
    }


	@Override
	protected String[] getProjection() {
		return Fields.COLUMNS;
	}

	@Override
	protected String getTableName() {
		return Fields.TAB_NAME;
	}

	/**
	 * Holder for one event row. The readers above set its fields directly.
	 */
	public static class VEventItem {
		public String id;
		public String uid;
		public String body;
		public int type;
	}
}
