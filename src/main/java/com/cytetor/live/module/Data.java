/*
 * Builds a snapshot of one call's parameters from the launching Intent and from the cached
 * account. An incoming call (the callee side) reads an RTSDataInfo and parses its JSON extra into
 * a CallLiveResult. An outgoing call reads a user id, a channel ID and an AttendClassEntity
 * instead. Each final field is assigned once on every branch. When lesson data is absent, the
 * teacher name, id and account fall back to the peer account, and the record settings fall back to
 * false and 2. Student name, avatar and sex then come from the cached account JSON.
 */
package com.cytetor.live.module;

import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.cytetor.live.util.LiveCompat;
import com.quavovo.bean.account.AccountItem;
import com.quavovo.bean.entity.AttendClassEntity;
import com.quavovo.client.rtm.CallLiveResult;
import com.quavovo.client.rtm.RTSDataInfo;
import com.quavovo.framework.Lite;
import com.quavovo.framework.cache.Keys;
import com.quavovo.framework.compat.UriCompat;
import com.quavovo.framework.conf.ApolloCompat;

public class Data {
    public final boolean isIncoming;
    public final String account;
    public final RTSDataInfo sessionInfo;
    public final boolean classRoom;
    public final String sessionId;
    public final String pptName;
    public final String pptFileName;
    public final String paintUrl;
    public final boolean video;
    public final String channelID;
    public final String teacherId;
    public final String teacherAccount;
    public final String teacherName;
    /**
     * Starts as "1" and is overwritten from the parsed call extra or from attendClassEntity,
     * either of which can set it to null.
     */
    private String teacherSex = "1";
    /**
     * Changes only when the cached account gender is exactly 1 or 2; any other value keeps "1".
     */
    private String studentSex = "1";
    public final String lessonNo;
    public final String teacherImgUrl;
    public String webBoardUri;
    /**
     * Replaced only on the incoming path, by the board type parsed from the call extra.
     */
    public String h5Type = "1";
    public final AttendClassEntity attendClassEntity;
    public final long lesson_start_time;
    public final boolean isPad;
    public final String rtc_video_dynamic;
    /**
     * The constructor never assigns this field, so it keeps "0" unless other code sets it.
     */
    public String webBoardType = "0";
    public String studentName;
    public String studentAvator;
    public final String urlData;
    public final boolean recordScreen;
    public final int recordQuality;
    public Data(Intent intent,boolean isPad){
        isIncoming=intent.getBooleanExtra("KEY_INCOMING", false);
        classRoom=intent.getBooleanExtra("KEY_CLASS_ROOM",false);
        attendClassEntity = intent.getParcelableExtra("AttendClassEntity");
        this.isPad=isPad;
        // Read from ApolloCompat config once, at construction.
        rtc_video_dynamic= ApolloCompat.readConf("rtc_video_dynamic", "app");
        if(isIncoming) {
            //如果是被叫
            sessionInfo = (RTSDataInfo) intent.getSerializableExtra("KEY_RTS_DATA");
            // With no "KEY_RTS_DATA" extra, account, sessionId and channelID are left null.
            account=sessionInfo != null ? sessionInfo.getAccount() : null;
            // On this path sessionId and channelID both come from getChannelId, so they always
            // match.
            sessionId=sessionInfo != null ? sessionInfo.getChannelId() : null;
            channelID = sessionInfo != null ? sessionInfo.getChannelId() : null;
            if (sessionInfo != null && !TextUtils.isEmpty(sessionInfo.getExtra())) {
                // This parse is not inside a try, so the extra must be valid JSON or the
                // constructor throws; only the account-cache block further down is guarded.
                CallLiveResult callLiveResult = JSON.parseObject(sessionInfo.getExtra(), CallLiveResult.class);
                if (callLiveResult != null) {
                    pptFileName = callLiveResult.getClassFile();
                    teacherSex = callLiveResult.getTeacherType();
                    /**
                     *课程信息
                     */
                    lessonNo = callLiveResult.getLessonNo();
                    paintUrl = callLiveResult.getPaintUrl();
                    video = CallLiveResult.isWebRtcVideo(callLiveResult);
                    teacherName = callLiveResult.getTeacherName();
                    teacherAccount = callLiveResult.getTeacherAccount();
                    teacherId = callLiveResult.getTeacherId();
                    teacherImgUrl = callLiveResult.getTeacherImgUrl();
                    h5Type = callLiveResult.getWebBoardType();
                    urlData = callLiveResult.getUrlData();
                    lesson_start_time = callLiveResult.getLesson_start_time();
                    pptName = LiveCompat.getPPTName(pptFileName);
                    // Only the exact string "record" turns recording on; null or any other value
                    // gives false.
                    if (TextUtils.equals(callLiveResult.getRecordScreen(), "record")) {
                        recordScreen = true;
                    } else {
                        recordScreen = false;
                    }
                    recordQuality = callLiveResult.getRecordQuality();
                } else {
                    // When parsing yields null, the teacher identity falls back to the caller
                    // account and pptName becomes "".
                    pptFileName = null;
                    lessonNo = null;
                    paintUrl = null;
                    video = false;
                    urlData = null;
                    teacherName = account;
                    teacherId = account;
                    teacherAccount = account;
                    teacherImgUrl = null;
                    pptName = "";
                    recordScreen = false;
                    recordQuality = 2;
                    lesson_start_time = 0;
                }
            } else {
                // These are the same defaults as above, used when there is no session info or its
                // extra is empty; account itself is null if the session info is missing.
                pptFileName = null;
                lessonNo = null;
                paintUrl = null;
                video = false;
                teacherImgUrl = null;
                teacherName = account;
                teacherId = account;
                teacherAccount = account;
                pptName = "";
                urlData = null;
                recordScreen = false;
                recordQuality = 2;
                lesson_start_time = 0;
            }
        }else{
            // On the caller side, sessionId mirrors channelID, sessionInfo is null, and video and
            // lesson_start_time are always false and 0.
            account = intent.getStringExtra("KEY_UID");
            channelID = intent.getStringExtra("KEY_CHANNEL_ID");
            this.sessionId=channelID;
            sessionInfo = null;
            video = false;
            lesson_start_time = 0;
            if(attendClassEntity!=null) {
                pptFileName = attendClassEntity.getLesson_snotename();
                teacherSex = attendClassEntity.getTeacher_gender();
                lessonNo = attendClassEntity.getLesson_id();
                teacherName = attendClassEntity.getTeacher_nickname();
                // teacherId and teacherAccount take the dialed account from KEY_UID, not an id
                // from the entity.
                teacherId = account;
                teacherAccount = account;
                teacherImgUrl = UriCompat.parseTeacherAvatar(attendClassEntity.getTeacher_avatar());
                pptName = LiveCompat.getPPTName(pptFileName);
                urlData = null;
            }else{
                pptFileName = null;
                lessonNo = null;
                teacherName = account;
                teacherImgUrl = null;
                teacherId = account;
                teacherAccount = account;
                // Here pptName is null, unlike the "" used on the incoming fallbacks, so readers
                // should treat both as empty.
                pptName = null;
                urlData = null;
            }
            // Every outgoing call has no paint URL, recording off, and quality 2.
            paintUrl=null;
            recordScreen = false;
            recordQuality = 2;
        }
        // Only the cached account read is guarded; if it fails, studentName and studentAvator stay
        // null and studentSex stays "1".
        try{
            String accountJson=Lite.kvCache.read(Keys.KEY_ACCOUNT);
            if(!TextUtils.isEmpty(accountJson)){
                AccountItem item = JSON.parseObject(accountJson, AccountItem.class);
                if (item != null) {
                    // The gender is compared as text; for example, gender 2 becomes "2" and sets
                    // studentSex to "2", while 0 becomes "0" and leaves it at "1".
                    String sex=String.valueOf(item.getGender());
                    if(TextUtils.equals(sex,"1")){
                        studentSex = "1";
                    }else if(TextUtils.equals(sex,"2")){
                        studentSex = "2";
                    }
                    this.studentName = item.getNickname();
                    this.studentAvator = item.getAvatar();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * These return null if the parsed extra or the entity supplied a null sex.
     */
    public final String getTeacherSex() {return teacherSex;}
    public final String getStudentSex() {return studentSex;}
}
