/*
 * Each public method fixes the identity and act and passes a name to save. save checks the
 * prerequisites on the calling thread and posts the request to the worker queue. The request is
 * fire-and-forget: its result is only logged. The student id sent is always the signed-in
 * account's uid, also for teacher records.
 */
package com.cytetor.rtc.util;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.quavovo.auth.AccountCompat;
import com.quavovo.bean.account.AccountItem;
import com.quavovo.framework.Lite;
import com.quavovo.framework.logger.L;

import retrofit2.Response;

/**
 * Sends the call records of a lesson to the web back office (Lite.api.callHistory): who acted
 * (student or teacher), their name and what they did.
 */
public class WebCallRecordCompat {
    private static final String TAG = "WebCallRecord";

    /**
     * identity values
     */
    public static final int IDENTITY_STUDENT = 1;
    public static final int IDENTITY_TEACHER = 2;

    /**
     * act values
     */
    public static final int ACT_ACCEPT = 1;
    public static final int ACT_CANCEL = 2;
    public static final int ACT_END = 3;

    /**
     * Student records carry studentName(): the nickname, or else the account.
     */
    public static void saveStudentAcceptSession(String teacherName, String lessonNo) {
        save(lessonNo, IDENTITY_STUDENT, studentName(), ACT_ACCEPT);
    }

    public static void saveStudentCancelSession(String teacherName, String lessonNo) {
        save(lessonNo, IDENTITY_STUDENT, studentName(), ACT_CANCEL);
    }

    public static void saveStudentEndSession(String teacherName, String lessonNo) {
        save(lessonNo, IDENTITY_STUDENT, studentName(), ACT_END);
    }

    public static void saveTearcherEndSession(String teacherName, String lessonNo) {
        save(lessonNo, IDENTITY_TEACHER, teacherName, ACT_END);
    }

    /**
     * Falls back to the account string, which may itself be empty.
     */
    private static String studentName() {
        AccountItem item = AccountCompat.getAccountItem();
        if (item != null && !TextUtils.isEmpty(item.getNickname())) {
            return item.getNickname();
        }
        return AccountCompat.getAccount();
    }

    /**
     * Posted to a worker; the record time is taken now. Nothing is sent without a lesson, a
     * signed-in student or an API client.
     */
    private static void save(final String lessonNo, final int identity, final String name, final int act) {
        // Read before posting, so the record belongs to the account signed in at call time.
        final String studentId = AccountCompat.getAccountUid();
        if (TextUtils.isEmpty(lessonNo) || TextUtils.isEmpty(studentId) || Lite.api == null || Lite.task == null) {
            L.i(TAG, "skip->lesson=", lessonNo, ",student=", studentId);
            return;
        }
        // Taken here, not in the worker, so queue delay does not shift the recorded time.
        final long time = System.currentTimeMillis();
        Lite.task.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null name is sent as empty text.
                    Response<JSONObject> response = Lite.api.callHistory(studentId, lessonNo, time, identity,
                            name == null ? "" : name, act);
                    L.i(TAG, "callHistory->lesson=", lessonNo, ",identity=", identity, ",act=", act,
                            ",ok=", response != null && response.isSuccessful());
                } catch (Exception e) {
                    L.i(TAG, "callHistory->error ", e.toString());
                }
            }
        });
    }
}
