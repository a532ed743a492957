/*
 * Stores upload records in the per-account SQLite table that UpFileDataBase creates, mapping each
 * FileRecordBean field to its DataBaseField column. install must run first. It builds the shared
 * helper and, when an account uid is available, creates the table and then calls
 * UpLoadManager.genData. loadData, insertData, upData and delData are synchronized on the class,
 * so calls from different threads run one at a time. Updates and deletes find rows by
 * locationFileName.
 */
package com.norbevio.lib_upload_file.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.norbevio.lib_upload_file.UpLoadManager;
import com.norbevio.lib_upload_file.bean.FileRecordBean;
import com.quavovo.auth.AccountManager;
import com.quavovo.framework.logger.L;

import java.util.List;

public class FileDBKit {
    /**
     * Set only by install. While it is null, loadData throws through checkFileDataBase, and the
     * other data methods expect it to be set.
     */
    private static UpFileDataBase mDataBase;
    public static final String TAG = "FileDBKit";

    /**
     * Replaces any helper from an earlier call, then tries to create the table for the current
     * account.
     */
    public static void install(Context context) {
        mDataBase = new UpFileDataBase(context);
        tableCreate();
    }

    /**
     * 创建数据库表
     */
    public static void tableCreate() {
        L.i(TAG, "create database table +++++++++++++++++++");
        // If the uid is empty or there is no helper yet, nothing is created and genData is not
        // called. tableCreate can be called again later, for example once AccountManager returns a
        // uid.
        String uId = AccountManager.getInstance().getAccountUid();
        if (mDataBase != null && !TextUtils.isEmpty(uId)) {
            L.i(TAG, "create a table");
            // createTable also sets UpFileDataBase.TABLE_NAME, which every query in this class
            // uses, so the table name is current by the time genData runs.
            mDataBase.createTable(uId);
            UpLoadManager.getInstance().genData();
        }
        L.i(TAG, "create database table --------------------");
    }


    /**
     * @param list
     * @Desc : loadData 从数据库加载录制数据
     */
    public synchronized static void loadData(List<FileRecordBean> list) {
        // checkFileDataBase either returns true or throws a RuntimeException when install has not
        // run. So a kit that was never installed fails here instead of returning quietly.
        if (!checkFileDataBase()) {
            return;
        }
        // Reads every row of the current account's table, in table order, appending to the
        // caller's list without clearing it. The cursor is closed once all rows are read.
        Cursor cursor = mDataBase.getReadableDatabase().rawQuery(String.format(UpFileDataBase.SQL_SELECT, UpFileDataBase.TABLE_NAME), null);
        L.i(TAG, "query database table " + UpFileDataBase.TABLE_NAME);
        L.i(TAG, "query database table start ++++++++++++++");
        // Columns are looked up by name, so their order in the table does not matter. Times stored
        // in char columns are read back through getLong.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                FileRecordBean fileRecordBean = new FileRecordBean();
                fileRecordBean.lessonId = cursor.getString(cursor.getColumnIndex(DataBaseField.LESSON_ID));
                fileRecordBean.teacherId = cursor.getString(cursor.getColumnIndex(DataBaseField.TEACHER_ID));
                fileRecordBean.strudentId = cursor.getString(cursor.getColumnIndex(DataBaseField.STUDENT_ID));
                fileRecordBean.filename = cursor.getString(cursor.getColumnIndex(DataBaseField.SHOW_FILE_NAME));
                fileRecordBean.locationFileName = cursor.getString(cursor.getColumnIndex(DataBaseField.LOCATION_FILE_NAME));
                fileRecordBean.realFilePath = cursor.getString(cursor.getColumnIndex(DataBaseField.REAL_FILE_PATH));
                fileRecordBean.lessonBeginTime = cursor.getLong(cursor.getColumnIndex(DataBaseField.LESSON_START_TIME));
                fileRecordBean.recodeTime = cursor.getLong(cursor.getColumnIndex(DataBaseField.RECORD_TIME));
                fileRecordBean.fileCreateTime = cursor.getLong(cursor.getColumnIndex(DataBaseField.CREATE_FILE_TIME));
                fileRecordBean.recordStatus = cursor.getString(cursor.getColumnIndex(DataBaseField.RECORD_STATUS));
                fileRecordBean.uploadKey = cursor.getString(cursor.getColumnIndex(DataBaseField.QINIU_KEY));
                fileRecordBean.progress = cursor.getInt(cursor.getColumnIndex(DataBaseField.PROGRESS));
                fileRecordBean.state = cursor.getInt(cursor.getColumnIndex(DataBaseField.STATE));
                fileRecordBean.lessonType = cursor.getString(cursor.getColumnIndex(DataBaseField.LESSON_TYPE));
                fileRecordBean.priority = cursor.getInt(cursor.getColumnIndex(DataBaseField.PRIORITY));
                list.add(fileRecordBean);
                L.i(TAG, fileRecordBean.toString());
            }
            cursor.close();
        }
        L.i(TAG, "query database table end ------------");
    }


    /**
     * @param fileRecordBean
     * @return long 添加之后在表中的索引
     * @Desc : insertData 新增数据
     */
    public synchronized static long insertData(FileRecordBean fileRecordBean) {
        L.i(TAG, "insertData ++++++++++++++++++++++++");
        // Unlike loadData, this does not call checkFileDataBase, so install must already have run.
        SQLiteDatabase db = mDataBase.getWritableDatabase();
        ContentValues values = new ContentValues();
        //auto id
        values.put(DataBaseField.LESSON_ID, fileRecordBean.lessonId);
        values.put(DataBaseField.TEACHER_ID, fileRecordBean.teacherId);
        values.put(DataBaseField.STUDENT_ID, fileRecordBean.strudentId);
        values.put(DataBaseField.SHOW_FILE_NAME, fileRecordBean.filename);
        values.put(DataBaseField.LOCATION_FILE_NAME, fileRecordBean.locationFileName);
        values.put(DataBaseField.REAL_FILE_PATH, fileRecordBean.realFilePath);
        values.put(DataBaseField.LESSON_START_TIME, fileRecordBean.lessonBeginTime);
        values.put(DataBaseField.RECORD_TIME, fileRecordBean.recodeTime);
        values.put(DataBaseField.CREATE_FILE_TIME, fileRecordBean.fileCreateTime);
        values.put(DataBaseField.RECORD_STATUS, fileRecordBean.recordStatus);
        values.put(DataBaseField.QINIU_KEY, fileRecordBean.uploadKey);
        values.put(DataBaseField.PROGRESS, fileRecordBean.progress);
        values.put(DataBaseField.STATE, fileRecordBean.state);
        values.put(DataBaseField.LESSON_TYPE, fileRecordBean.lessonType);
        values.put(DataBaseField.PRIORITY, fileRecordBean.priority);
        // The id column is left out, so SQLite assigns it as the integer primary key. insert
        // returns that new row id, or -1 if the insert fails. A duplicate locationFileName is not
        // rejected.
        long result = db.insert(UpFileDataBase.TABLE_NAME, null, values);
        L.i(TAG, "insert upData data to database table：" + UpFileDataBase.TABLE_NAME + "result=" + result);
        L.i(TAG, "insertData -------------------------");
        return result;
    }

    /**
     * @param message
     * @return long 数据修改之后所影响的条目
     * @Desc : upData 修改数据
     */
    public synchronized static long upData(FileRecordBean message) {
        L.i(TAG, "upData +++++++++++++++++++++++++++");
        SQLiteDatabase db = mDataBase.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DataBaseField.LESSON_ID, message.lessonId);
        values.put(DataBaseField.TEACHER_ID, message.teacherId);
        values.put(DataBaseField.STUDENT_ID, message.strudentId);
        values.put(DataBaseField.SHOW_FILE_NAME, message.filename);
        values.put(DataBaseField.LOCATION_FILE_NAME, message.locationFileName);
        values.put(DataBaseField.REAL_FILE_PATH, message.realFilePath);
        values.put(DataBaseField.LESSON_START_TIME, message.lessonBeginTime);
        values.put(DataBaseField.RECORD_TIME, message.recodeTime);
        values.put(DataBaseField.CREATE_FILE_TIME, message.fileCreateTime);
        values.put(DataBaseField.RECORD_STATUS, message.recordStatus);
        values.put(DataBaseField.QINIU_KEY, message.uploadKey);
        values.put(DataBaseField.PROGRESS, message.progress);
        values.put(DataBaseField.STATE, message.state);
        values.put(DataBaseField.LESSON_TYPE, message.lessonType);
        values.put(DataBaseField.PRIORITY, message.priority);
        // Overwrites every column of each row whose locationFileName equals the record's, and
        // returns how many rows changed. That is 0 when none match, and more than 1 if the same
        // name was inserted twice.
        long result = db.update(UpFileDataBase.TABLE_NAME, values, DataBaseField.LOCATION_FILE_NAME + "=?", new String[]{message.locationFileName});
        L.i(TAG, "edit upData data to database table：" + UpFileDataBase.TABLE_NAME + "result=" + result);
        L.i(TAG, "upData ----------------------------");
        return result;
    }

    /**
     * @param message
     * @return long 删除的条目数
     * @Desc : delData 删除数据
     */
    public synchronized static long delData(FileRecordBean message) {
        L.i(TAG, "delData ++++++++++++++++++++");
        SQLiteDatabase db = mDataBase.getWritableDatabase();
        // Removes every row with the same locationFileName and returns how many were removed, or 0
        // if none matched.
        int result = db.delete(UpFileDataBase.TABLE_NAME, DataBaseField.LOCATION_FILE_NAME + "=?", new String[]{message.locationFileName});
        L.i(TAG, "delete upData data to database table：" + UpFileDataBase.TABLE_NAME + "result=" + result);
        L.i(TAG, "delData --------------------");
        return result;
    }

    /**
     * 检查本地数据库是否存在
     */
    public static boolean checkFileDataBase() {
        // Throws instead of returning false, so callers need no false branch.
        if (mDataBase == null) {
            L.i(TAG, "database init exception");
            throw new RuntimeException("UpLoadFileKit uninstall");
        }
        return true;
    }
}
