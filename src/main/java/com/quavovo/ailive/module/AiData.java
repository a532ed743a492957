/*
 * Holds the launch parameters of a live lesson, read once from the starting Intent. For an
 * incoming call it takes the account and room from the serialized RTSDataInfo. It then parses that
 * object's extra JSON with fastjson into AiLiveResult for the lesson, teacher, whiteboard,
 * recording and Zego settings. Otherwise it reads the user and channel ids straight from the
 * intent. Values the source lacks fall back to the same defaults: null strings, teacher fields
 * copied from account, start type "1", no recording and quality 2.
 */
package com.quavovo.ailive.module;

import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.quavovo.ailive.engine.ZeGoConfig;
import com.quavovo.ailive.entity.AiLiveResult;
import com.quavovo.client.rtm.RTSDataInfo;

public class AiData {
    /**
     * 是否为呼入
     */
    public final boolean isIncoming;
    /**
     * Passed in by the caller rather than read from the intent.
     */
    public final boolean isPad;
    /**
     * 账号
     */
    public final String account;
    /**
     * 房间id
     */
    public final String roomId;
    /**
     * 呼叫信息
     */
    public final RTSDataInfo sessionInfo;
    /**
     * 课程编号
     */
    public final String lessonNo;
    /**
     * 教师id
     */
    public final String teacherId;
    /**
     * 教师账号
     */
    public final String teacherAccount;
    /**
     * 教师名称
     */
    public final String teacherName;
    /**
     * 教师头像
     */
    public final String teacherImgUrl;
    /**
     * 绘板地址
     */
    public final String paintUrl;

    /**
     * 课程下载地址
     */
    public final String downloadUrl;

    /**
     * 启动方式
     */
    public final String startType;
    /**
     * Zego的appSign
     */
    public final byte[] zegoAppSign;
    /**
     * Zego的appId
     */
    public final String zogoAppId;
    /**
     * 课程开始时间
     */
    public final long lesson_start_time;
    /**
     * 绘板数据
     */
    public final String urlData;

    /**
     * 是否录屏
     */
    public final boolean recordScreen;

    /**
     * 录制的视频质量
     */
    public final int recordQuality;

    /**
     * webBoard的地址
     */
    public String webBoardUri;

    /**
     * 网页白板的类型
     */
    public String webBoardType = "0";

    /**
     * Each final field is assigned exactly once on each of the four paths: outgoing, incoming
     * without extra, extra that parses to null, and parsed extra. That is why the defaults are
     * repeated in every branch.
     */
    public AiData(Intent intent, boolean isPad) {
        isIncoming = intent.getBooleanExtra("KEY_INCOMING", false);
        this.isPad = isPad;
        if (isIncoming) {
            // An incoming intent without KEY_RTS_DATA leaves account and roomId null and
            // takes the defaults below.
            sessionInfo = (RTSDataInfo) intent.getSerializableExtra("KEY_RTS_DATA");
            account = sessionInfo != null ? sessionInfo.getAccount() : null;
            roomId = sessionInfo != null ? sessionInfo.getChannelId() : null;
            // The extra is parsed only when it is non-empty; a null parse result takes the default
            // branch further down.
            if (sessionInfo != null && !TextUtils.isEmpty(sessionInfo.getExtra())) {
                final AiLiveResult tmp = JSON.parseObject(sessionInfo.getExtra(), AiLiveResult.class);
                if (tmp != null) {
                    lessonNo = tmp.getLessonNo();
                    paintUrl = tmp.getPaintUrl();
                    downloadUrl = tmp.getDownloadUrl();
                    teacherName = tmp.getAcountName();
                    teacherAccount = tmp.getAcount();
                    teacherId = tmp.getAcountTid();
                    // Set to an empty string here, whereas the default branches leave it null.
                    teacherImgUrl = "";
                    startType = tmp.getStartType();
                    zogoAppId = tmp.getZegoAppid();
                    String sign = tmp.getZegoAppSign();
                    // An empty or missing sign leaves zegoAppSign null instead of passing it to
                    // ZeGoConfig.decodeSign.
                    if (!TextUtils.isEmpty(sign)) {
                        zegoAppSign = ZeGoConfig.decodeSign(sign);
                    } else {
                        zegoAppSign = null;
                    }
                    this.urlData = tmp.getPaintUrlData();
                    this.lesson_start_time = tmp.getLesson_start_time();
                    // True only for the exact string "record"; TextUtils.equals also accepts a
                    // null value and then gives false.
                    this.recordScreen = TextUtils.equals(tmp.getRecordScreen(), "record") ? true : false;
                    this.recordQuality = tmp.getRecordQuality();
                } else {
                    lessonNo = null;
                    paintUrl = null;
                    urlData = null;
                    // With no parsed data the teacher fields all fall back to the caller's own
                    // account, which may itself be null.
                    teacherAccount = teacherName = teacherId = account;
                    teacherImgUrl = null;
                    downloadUrl = null;
                    startType = "1";
                    zegoAppSign = null;
                    zogoAppId = null;
                    this.recordScreen = false;
                    this.recordQuality = 2;
                    lesson_start_time = 0;
                }
            } else {
                lessonNo = null;
                paintUrl = null;
                teacherImgUrl = null;
                teacherAccount = teacherName = teacherId = account;
                urlData = null;
                this.recordScreen = false;
                this.recordQuality = 2;
                lesson_start_time = 0;
                downloadUrl = null;
                startType = "1";
                zegoAppSign = null;
                zogoAppId = null;
            }
        } else {
            // Outgoing launches carry no session data, so only account and room come from the
            // intent.
            account = intent.getStringExtra("KEY_UID");
            roomId = intent.getStringExtra("KEY_CHANNEL_ID");
            sessionInfo = null;
            startType = "1";
            zegoAppSign = null;
            zogoAppId = null;
            lesson_start_time = 0;
            lessonNo = null;
            downloadUrl = null;
            teacherImgUrl = null;
            teacherAccount = teacherName = teacherId = account;
            urlData = null;
            paintUrl = null;
            this.recordScreen = false;
            this.recordQuality = 2;
        }
    }
}
