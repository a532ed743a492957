/*
 * Opens the upload database file named by a string resource at schema version 1. It creates one
 * upload table per account when asked, not in onCreate. createTable records the account's table
 * name in the static TABLE_NAME, which FileDBKit reads for every query, so the latest createTable
 * call decides which account's table is used.
 */
package com.norbevio.lib_upload_file.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norbevio.lib_upload_file.R;
import com.quavovo.framework.logger.L;

public class UpFileDataBase extends SQLiteOpenHelper {

    private final String TAG = getClass().getSimpleName();
    /**
     * Joined to the account uid; for example, uid 42 gives the table _qiniuUpFile_42.
     */
    private static String TABLE_NAME_PREFIX = "_qiniuUpFile_";
    public static String TABLE_NAME;
    /**
     * A template that String.format fills with TABLE_NAME.
     */
    public static String SQL_SELECT = "select * from  %s";

    public UpFileDataBase(Context context) {
        super(context, context.getResources().getString(R.string.upload_file_database_file), null, 1);
    }

    /**
     * 创建数据库表
     */
    public void createTable(String uId) {
        L.i(TAG, "createTable +++++++++++++++++++++++++++");
        TABLE_NAME = TABLE_NAME_PREFIX + uId;
        L.i(TAG, "create database table: " + TABLE_NAME);
        // An existing table is kept as it is, so adding a column to the statement below does not
        // change a table made earlier.
        if (tableIsExist(TABLE_NAME)) {
            L.i(TAG, "database table is created");
            L.i(TAG, "createTable -----------------------");
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        // Columns declared char get SQLite text affinity, so time values written as longs are
        // stored as text and converted back by Cursor.getLong.
        String sql =
                "create table " + TABLE_NAME
                        + "(id integer primary key,"
                        + DataBaseField.LESSON_ID + " char(100),"
                        + DataBaseField.TEACHER_ID + " char(100),"
                        + DataBaseField.STUDENT_ID + " char(100),"
                        + DataBaseField.SHOW_FILE_NAME + " char(100),"
                        + DataBaseField.LOCATION_FILE_NAME + " char(100),"
                        + DataBaseField.REAL_FILE_PATH + " char(100),"
                        + DataBaseField.LESSON_START_TIME + " char(100),"
                        + DataBaseField.RECORD_TIME + " char(100),"
                        + DataBaseField.CREATE_FILE_TIME + " char(100),"
                        + DataBaseField.RECORD_STATUS + " char(100),"
                        + DataBaseField.QINIU_KEY + " char(100),"
                        + DataBaseField.PROGRESS + " integer,"
                        + DataBaseField.STATE + " integer,"
                        + DataBaseField.LESSON_TYPE + " char(100),"
                        + DataBaseField.PRIORITY + " integer" + ");";
        db.execSQL(sql);
        L.i(TAG, "createTable ------------------------");
    }

    /**
     * Creates nothing here; each table is made by createTable once an account uid is known.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * 判断表是否存在
     *
     * @param tableName
     * @return
     */
    public boolean tableIsExist(String tableName) {
        L.i(TAG, "tableIsExist +++++++++++++++++++");
        boolean result = false;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        // count(*) always returns exactly one row, so the loop runs once and the result is true
        // when the count is above 0.
        String sql = "select count(*) as c from sqlite_master where type='table' and name =?";
        cursor = db.rawQuery(sql, new String[]{tableName.trim()});
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    result = true;
                }
            }
            cursor.close();
        }
        L.i(TAG, "tableIsExist -------------------");
        return result;
    }
}
