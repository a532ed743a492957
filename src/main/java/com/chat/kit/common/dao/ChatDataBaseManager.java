package com.chat.kit.common.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.chat.kit.msg.IMMessage;
import com.chat.kit.msg.attachment.ImageAttachment;
import com.chat.kit.msg.constant.MsgTypeEnum;
import com.chat.kit.msg.constant.SessionTypeEnum;
import com.chat.kit.msg.impl.IMMessageImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Local chat history (SQLite "chatkit.db"): one row per message, keyed by message id.
 */
public class ChatDataBaseManager extends SQLiteOpenHelper {

    private static final String DB_NAME = "chatkit.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "_chat_message";
    private static final String C_MSG_ID = "msg_id";
    private static final String C_SESSION = "session_id";
    private static final String C_SESSION_TYPE = "session_type";
    private static final String C_TYPE = "msg_type";
    private static final String C_DIRECT = "direct";
    private static final String C_STATUS = "status";
    private static final String C_CONTENT = "content";
    private static final String C_TIME = "time";

    private static ChatDataBaseManager instance;

    /**
     * Opens the history database once.
     */
    public static synchronized void install(Context context) {
        if (instance == null && context != null) {
            instance = new ChatDataBaseManager(context.getApplicationContext());
        }
    }

    /**
     * The installed manager, or null before install().
     */
    public static ChatDataBaseManager getInstance() {
        return instance;
    }

    private ChatDataBaseManager(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + C_MSG_ID + " TEXT UNIQUE, " + C_SESSION + " TEXT, " + C_SESSION_TYPE + " INTEGER, "
                + C_TYPE + " INTEGER, " + C_DIRECT + " INTEGER, " + C_STATUS + " INTEGER, "
                + C_CONTENT + " TEXT, " + C_TIME + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /**
     * Inserts or replaces the message (by id).
     */
    public void saveMessage(IMMessage message) {
        if (message == null || message.getMsgId() == null) return;
        ContentValues values = new ContentValues();
        values.put(C_MSG_ID, message.getMsgId());
        values.put(C_SESSION, message.getSessionId());
        values.put(C_SESSION_TYPE, message.getSessionType() == null ? 0 : message.getSessionType().getValue());
        values.put(C_TYPE, message.getMsgType());
        values.put(C_DIRECT, message.getDirect());
        values.put(C_STATUS, message.getStatus());
        values.put(C_CONTENT, message.getContent());
        values.put(C_TIME, message.getTime());
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void updateStatus(String msgId, int status) {
        ContentValues values = new ContentValues();
        values.put(C_STATUS, status);
        getWritableDatabase().update(TABLE, values, C_MSG_ID + "=?", new String[]{msgId});
    }

    public void deleteMessage(String msgId) {
        getWritableDatabase().delete(TABLE, C_MSG_ID + "=?", new String[]{msgId});
    }

    /**
     * The latest limit messages of a conversation, oldest first.
     */
    public List<IMMessage> queryMessages(String sessionId, int limit) {
        List<IMMessage> list = new ArrayList<>();
        if (sessionId == null) return list;
        Cursor cursor = getReadableDatabase().query(TABLE, null, C_SESSION + "=?", new String[]{sessionId},
                null, null, C_TIME + " DESC", String.valueOf(limit));
        try {
            while (cursor.moveToNext()) {
                IMMessageImpl msg = new IMMessageImpl(cursor.getString(cursor.getColumnIndex(C_MSG_ID)));
                msg.setFromAccount(cursor.getString(cursor.getColumnIndex(C_SESSION)));
                int sessionType = cursor.getInt(cursor.getColumnIndex(C_SESSION_TYPE));
                msg.setSessionTypeEnum(sessionType == SessionTypeEnum.Team.getValue() ? SessionTypeEnum.Team : SessionTypeEnum.P2P);
                msg.setMsgTypeEnum(cursor.getInt(cursor.getColumnIndex(C_TYPE)));
                msg.setDirect(cursor.getInt(cursor.getColumnIndex(C_DIRECT)));
                msg.setStatus(cursor.getInt(cursor.getColumnIndex(C_STATUS)));
                String content = cursor.getString(cursor.getColumnIndex(C_CONTENT));
                msg.setContent(content);
                msg.setTime(cursor.getLong(cursor.getColumnIndex(C_TIME)));
                if (msg.getMsgType() == MsgTypeEnum.IMAGE) {
                    msg.setAttachment(new ImageAttachment(content, null, 0, 0));
                }
                list.add(msg);
            }
        } finally {
            cursor.close();
        }
        Collections.reverse(list);
        return list;
    }
}
