/*
 * Tracks offline audio downloads per account in one table. save() and updateState() write rows
 * identified by the current uid, grade id, unit name, audio id and material id. The read methods
 * rebuild GradeItem, UnitEntity and UnitAudioFile lists in stored order. The uid is a static field
 * set by updateAccount(), so call it after sign-in or sign-out; otherwise rows of the previously
 * set uid, empty at start, are used. Null ids are stored and matched as empty strings.
 */
package com.quavovo.framework.dao.v2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.quavovo.auth.AccountCompat;
import com.quavovo.bean.entity.GradeItem;
import com.quavovo.bean.entity.UnitAudioFile;
import com.quavovo.bean.entity.UnitEntity;
import com.quavovo.framework.dao.AbstractTable;
import com.quavovo.framework.util.string.MD5;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Offline textbook audio downloads of the signed-in account: one row per audio file with its
 * grade, unit, url, local path and state (0 queued, 1 done, 2 failed).
 */
public class DownLoadTable extends AbstractTable {
    private static final String TABLE = "_lite_download_v2";

    /**
     * save() accepts any state, updateState() changes it, and the reads compare only against
     * STATE_DONE.
     */
    public static final int STATE_QUEUED = 0;
    public static final int STATE_DONE = 1;
    public static final int STATE_ERROR = 2;

    private static final String UID = "_uid";
    private static final String GRADE_NAME = "_grade_name";
    private static final String GRADE_ID = "_grade_id";
    private static final String UNIT_NAME = "_unit_name";
    private static final String MATERIAL_ID = "_material_id";
    private static final String AUDIO_NAME = "_audio_name";
    private static final String AUDIO_ID = "_audio_id";
    private static final String URL = "_url";
    private static final String PATH = "_path";
    private static final String STATE = "_state";
    private static final String GRADE_ORDER = "_grade_order";
    private static final String UNIT_ORDER = "_unit_order";
    private static final String TIME = "_time";

    /**
     * Sort for every read: grade order, grade id, unit order, material id, then _id so ties keep
     * insertion order.
     */
    private static final String ORDER = GRADE_ORDER + "," + GRADE_ID + "," + UNIT_ORDER + "," + MATERIAL_ID + ",_id";

    private static volatile DownLoadTable instance;
    /**
     * Uid of the account whose rows are read and written.
     */
    private static String accountUid = "";

    /**
     * One stored audio file.
     */
    public static class MeterialFile {
        /**
         * Filled by readFiles from one row: groupName and groupId hold the grade name and id, mid
         * the material id.
         */
        public String url;
        public String path;
        public String groupName;
        public String groupId;
        public String unitName;
        public String mid;
        public String audioName;
        public String audioId;
        public int state;
        public int grade_order;
        public int unit_order;
    }

    private DownLoadTable() {
    }

    public static DownLoadTable getInstance() {
        if (instance == null) {
            synchronized (DownLoadTable.class) {
                if (instance == null) {
                    instance = new DownLoadTable();
                }
            }
        }
        return instance;
    }

    /**
     * Takes the uid of the signed-in account (empty when signed out) for later reads and writes.
     */
    public static void updateAccount() {
        String uid = AccountCompat.getAccountUid();
        // A null uid becomes empty, which also selects rows saved while signed out.
        accountUid = uid == null ? "" : uid;
    }

    /**
     * The local file of a url in dir (named by the url's MD5) when it has been downloaded,
     * otherwise the url itself.
     */
    public static String foramtFileUri(String dir, String src) {
        if (TextUtils.isEmpty(src) || TextUtils.isEmpty(dir)) {
            // An empty or null url or dir returns src unchanged.
            return src;
        }
        // The file name is the MD5 of the url, so a url always maps to the same file name in dir.
        File file = new File(dir, MD5.getStringMD5(src));
        // Returns the local path when the file exists, otherwise the url.
        return file.exists() ? file.getAbsolutePath() : src;
    }

    @Override
    public String getTableName() {
        return TABLE;
    }

    @Override
    public void create(SQLiteDatabase db) {
        // The identifying columns have no unique constraint, which is why save() updates before it
        // inserts.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + UID + " TEXT, " + GRADE_NAME + " TEXT, " + GRADE_ID + " TEXT, " + UNIT_NAME + " TEXT, "
                + MATERIAL_ID + " TEXT, " + AUDIO_NAME + " TEXT, " + AUDIO_ID + " TEXT, " + URL + " TEXT, "
                + PATH + " TEXT, " + STATE + " INTEGER, " + GRADE_ORDER + " INTEGER, " + UNIT_ORDER + " INTEGER, "
                + TIME + " INTEGER)");
    }

    private static String itemWhere() {
        // The five columns that identify one audio file's row for the current account.
        return UID + "=? AND " + GRADE_ID + "=? AND " + UNIT_NAME + "=? AND " + AUDIO_ID + "=? AND " + MATERIAL_ID + "=?";
    }

    private static String[] itemArgs(String gradeId, String unitName, String audioId, String materialId) {
        // The uid comes first to match itemWhere(), and the ids pass through nn() so nulls match
        // rows stored with empty strings.
        return new String[]{accountUid, nn(gradeId), nn(unitName), nn(audioId), nn(materialId)};
    }

    private static String nn(String value) {
        // SQL "=?" never matches NULL, so null ids become "" both when stored and when queried.
        return value == null ? "" : value;
    }

    /**
     * Inserts or updates the row of one audio file.
     */
    public synchronized void save(String gradename, String gradeid, String unitName, String materialId,
                                  String audioName, String audioId, String url, String filePath, int state,
                                  int gradeOrder, int unitOrder) {
        ContentValues values = new ContentValues();
        values.put(UID, accountUid);
        values.put(GRADE_NAME, gradename);
        values.put(GRADE_ID, nn(gradeid));
        values.put(UNIT_NAME, nn(unitName));
        values.put(MATERIAL_ID, nn(materialId));
        values.put(AUDIO_NAME, audioName);
        values.put(AUDIO_ID, nn(audioId));
        values.put(URL, url);
        values.put(PATH, filePath);
        values.put(STATE, state);
        values.put(GRADE_ORDER, gradeOrder);
        values.put(UNIT_ORDER, unitOrder);
        values.put(TIME, System.currentTimeMillis());
        SQLiteDatabase db = writable();
        // Update first and insert only when no row matched; saving the same audio twice leaves one
        // row holding the second call's path and state.
        int updated = db.update(TABLE, values, itemWhere(), itemArgs(gradeid, unitName, audioId, materialId));
        if (updated == 0) {
            // The update and insert are separate statements; both run inside this synchronized
            // method.
            db.insert(TABLE, null, values);
        }
    }

    /**
     * Sets the state of one audio file (1 done, 2 failed).
     */
    public synchronized void updateState(String gradeId, String unitName, String audioId, String materialId, int state) {
        ContentValues values = new ContentValues();
        values.put(STATE, state);
        values.put(TIME, System.currentTimeMillis());
        // When no row matches, nothing changes and no row is created.
        writable().update(TABLE, values, itemWhere(), itemArgs(gradeId, unitName, audioId, materialId));
    }

    /**
     * @return the row id when this audio file is already downloaded, -1 when it may be downloaded
     */
    public synchronized int hasItemDownLoadError(String gradeId, String unitName, String audioId, String materialId) {
        Cursor cursor = readable().query(TABLE, new String[]{"_id", STATE, PATH}, itemWhere(),
                itemArgs(gradeId, unitName, audioId, materialId), null, null, null);
        try {
            // Only the first matching row is checked.
            if (cursor.moveToFirst() && cursor.getInt(1) == STATE_DONE) {
                String path = cursor.getString(2);
                // A done row whose file is gone from disk returns -1, so the audio is downloaded
                // again.
                if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                    return cursor.getInt(0);
                }
            }
            return -1;
        } finally {
            cursor.close();
        }
    }

    /**
     * @return every row of the account, in grade and unit order
     */
    public synchronized List<MeterialFile> queryDownload() {
        // Rows in every state are included.
        return readFiles(UID + "=?", new String[]{accountUid});
    }

    /**
     * @return rows not yet downloaded (queued or failed)
     */
    public synchronized List<MeterialFile> readDownLoadError() {
        // STATE <> 1 keeps queued (0) and failed (2) rows.
        return readFiles(UID + "=? AND " + STATE + "<>?", new String[]{accountUid, String.valueOf(STATE_DONE)});
    }

    /**
     * @return the account's grades, each with its units and their audio files
     */
    public synchronized List<GradeItem> readGradeAsUnitList() {
        // LinkedHashMap keeps the query's ORDER, so grades come out in grade order and units in
        // unit order.
        Map<String, GradeItem> grades = new LinkedHashMap<>();
        Map<String, UnitEntity> units = new LinkedHashMap<>();
        for (MeterialFile file : queryDownload()) {
            GradeItem grade = grades.get(file.groupId);
            if (grade == null) {
                grade = new GradeItem();
                grade.setGradeid(file.groupId);
                grade.setGradename(file.groupName);
                grade.setGrade_order(file.grade_order);
                grade.setUnit_list(new ArrayList<UnitEntity>());
                grades.put(file.groupId, grade);
            }
            // The key pairs grade id with material id, so one material stored under grades "g1"
            // and "g2" becomes two units, one per grade.
            String unitKey = file.groupId + "\n" + file.mid;
            UnitEntity unit = units.get(unitKey);
            if (unit == null) {
                unit = new UnitEntity();
                unit.setMaterial_id(file.mid);
                unit.setUnit_name(file.unitName);
                unit.setUnit_order(file.unit_order);
                unit.setAudio_list(new ArrayList<UnitAudioFile>());
                units.put(unitKey, unit);
                // A unit is attached to its grade only when first seen, so each unit appears once
                // under its grade.
                grade.getUnit_list().add(unit);
            }
            unit.getAudio_list().add(toAudioFile(file));
        }
        // Empty when the account has no rows.
        return new ArrayList<>(grades.values());
    }

    /**
     * @return the audio files of one unit of one grade
     */
    public synchronized List<UnitAudioFile> readUnitAsAudioList(String materialId, String gradeId) {
        List<UnitAudioFile> list = new ArrayList<>();
        // Filtered by account, material and grade, in ORDER.
        for (MeterialFile file : readFiles(UID + "=? AND " + MATERIAL_ID + "=? AND " + GRADE_ID + "=?",
                new String[]{accountUid, nn(materialId), nn(gradeId)})) {
            list.add(toAudioFile(file));
        }
        return list;
    }

    /**
     * Deletes the rows of a unit and their downloaded files.
     */
    public synchronized void deleteGradeUnit(String materialId) {
        // Matches the material across every grade of the account.
        String where = UID + "=? AND " + MATERIAL_ID + "=?";
        String[] args = new String[]{accountUid, nn(materialId)};
        for (MeterialFile file : readFiles(where, args)) {
            if (!TextUtils.isEmpty(file.path)) {
                // Files are removed before the rows, using the stored paths; a failed file delete
                // is ignored and the row is still deleted.
                new File(file.path).delete();
            }
        }
        writable().delete(TABLE, where, args);
    }

    private static UnitAudioFile toAudioFile(MeterialFile file) {
        // Copies only the audio fields; grade and unit data live in the enclosing lists.
        UnitAudioFile audio = new UnitAudioFile();
        audio.setAudio_id(file.audioId);
        audio.setName(file.audioName);
        audio.setUrl(file.url);
        audio.setPath(file.path);
        audio.setState(file.state);
        return audio;
    }

    private List<MeterialFile> readFiles(String where, String[] args) {
        List<MeterialFile> list = new ArrayList<>();
        // A null column list reads all columns.
        Cursor cursor = readable().query(TABLE, null, where, args, null, null, ORDER);
        try {
            // moveToNext starts before the first row, so an empty result gives an empty list.
            while (cursor.moveToNext()) {
                MeterialFile file = new MeterialFile();
                // Columns are looked up by name, so this does not depend on their position in the
                // schema.
                file.url = cursor.getString(cursor.getColumnIndexOrThrow(URL));
                file.path = cursor.getString(cursor.getColumnIndexOrThrow(PATH));
                file.groupName = cursor.getString(cursor.getColumnIndexOrThrow(GRADE_NAME));
                file.groupId = cursor.getString(cursor.getColumnIndexOrThrow(GRADE_ID));
                file.unitName = cursor.getString(cursor.getColumnIndexOrThrow(UNIT_NAME));
                file.mid = cursor.getString(cursor.getColumnIndexOrThrow(MATERIAL_ID));
                file.audioName = cursor.getString(cursor.getColumnIndexOrThrow(AUDIO_NAME));
                file.audioId = cursor.getString(cursor.getColumnIndexOrThrow(AUDIO_ID));
                file.state = cursor.getInt(cursor.getColumnIndexOrThrow(STATE));
                file.grade_order = cursor.getInt(cursor.getColumnIndexOrThrow(GRADE_ORDER));
                file.unit_order = cursor.getInt(cursor.getColumnIndexOrThrow(UNIT_ORDER));
                list.add(file);
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
