/*
 * Holds the lesson data of one AI call. fastjson fills the private fields through the setters, so
 * the getter and setter names decide the JSON keys. A key missing from the JSON leaves a String
 * null and a number 0.
 */
package com.quavovo.ailive.entity;

/**
 * The lesson data of an AI call, parsed with fastjson from the call's extra JSON. The JSON keys
 * are the property names below (e.g. "lessonNo", "acountName", "zegoAppid", "lesson_start_time").
 */
public class AiLiveResult {
    /**
     * 课程编号
     */
    private String lessonNo;
    /**
     * 绘板（课件页面）地址
     */
    private String paintUrl;
    /**
     * 绘板数据
     */
    private String paintUrlData;
    /**
     * 课程资源下载地址
     */
    private String downloadUrl;
    /**
     * 教师名称
     */
    private String acountName;
    /**
     * 教师账号
     */
    private String acount;
    /**
     * 教师id
     */
    private String acountTid;
    /**
     * 启动方式 "1" 响铃等待接听, "2"/"3" 直接接听
     */
    private String startType;
    /**
     * Zego appId
     */
    private String zegoAppid;
    /**
     * Zego appSign (Base64)
     */
    private String zegoAppSign;
    /**
     * 课程开始时间
     */
    private long lesson_start_time;
    /**
     * "record" 时录屏
     */
    private String recordScreen;
    /**
     * 录屏质量 1..4
     */
    private int recordQuality;

    public String getLessonNo() {
        return lessonNo;
    }

    public void setLessonNo(String lessonNo) {
        this.lessonNo = lessonNo;
    }

    public String getPaintUrl() {
        return paintUrl;
    }

    public void setPaintUrl(String paintUrl) {
        this.paintUrl = paintUrl;
    }

    public String getPaintUrlData() {
        return paintUrlData;
    }

    public void setPaintUrlData(String paintUrlData) {
        this.paintUrlData = paintUrlData;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getAcountName() {
        return acountName;
    }

    public void setAcountName(String acountName) {
        this.acountName = acountName;
    }

    public String getAcount() {
        return acount;
    }

    public void setAcount(String acount) {
        this.acount = acount;
    }

    public String getAcountTid() {
        return acountTid;
    }

    public void setAcountTid(String acountTid) {
        this.acountTid = acountTid;
    }

    public String getStartType() {
        return startType;
    }

    /**
     * Kept as a String, so "1", "2" and "3" are compared as text rather than as numbers.
     */
    public void setStartType(String startType) {
        this.startType = startType;
    }

    /**
     * The app id is stored as text, exactly as it appears in the JSON.
     */
    public String getZegoAppid() {
        return zegoAppid;
    }

    public void setZegoAppid(String zegoAppid) {
        this.zegoAppid = zegoAppid;
    }

    /**
     * Returned exactly as stored, still in Base64; nothing here decodes it.
     */
    public String getZegoAppSign() {
        return zegoAppSign;
    }

    public void setZegoAppSign(String zegoAppSign) {
        this.zegoAppSign = zegoAppSign;
    }

    /**
     * The underscore in the getter and setter names is what keeps the key "lesson_start_time".
     * Renaming them to camel case would change the key, and the value would no longer be read.
     */
    public long getLesson_start_time() {
        return lesson_start_time;
    }

    public void setLesson_start_time(long lesson_start_time) {
        this.lesson_start_time = lesson_start_time;
    }

    public String getRecordScreen() {
        return recordScreen;
    }

    public void setRecordScreen(String recordScreen) {
        this.recordScreen = recordScreen;
    }

    /**
     * Returns 0 when the key is missing, which is outside the documented range 1..4.
     */
    public int getRecordQuality() {
        return recordQuality;
    }

    public void setRecordQuality(int recordQuality) {
        this.recordQuality = recordQuality;
    }
}
