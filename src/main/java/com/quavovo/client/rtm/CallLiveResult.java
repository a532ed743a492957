/*
 * Holds a call invitation's lesson details as a bean of mostly string fields, plus two static
 * checks that classify the call. callType and mediaType drive isWebRtc and isWebRtcVideo. The
 * remaining fields describe the room, the teacher, the board and the recording options for
 * whatever code starts the lesson.
 */
package com.quavovo.client.rtm;

import android.text.TextUtils;

/**
 * Lesson details carried in a call invitation (the session extra JSON).
 */
public class CallLiveResult {

    /**
     * Compared case-sensitively with CALL_TYPE_WEBRTC, so "webrtc" in lower case does not count as
     * a WebRTC call.
     */
    private String callType;
    /**
     * Only the exact value "audio" marks a WebRTC call as audio-only. Any other value, including
     * null, counts as video.
     */
    private String mediaType;
    private String roomId;
    private String classFile;
    private String teacherType;
    private String lessonNo;
    private String paintUrl;
    private String teacherName;
    private String teacherAccount;
    private String teacherId;
    private String teacherImgUrl;
    private String webBoardType;
    private String urlData;
    private long lesson_start_time;
    private String recordScreen;
    /**
     * The only int setting, and it is 0 when never set.
     */
    private int recordQuality;
    private String startType;

    public String getCallType() {
        return callType;
    }

    public void setCallType(String callType) {
        this.callType = callType;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getClassFile() {
        return classFile;
    }

    public void setClassFile(String classFile) {
        this.classFile = classFile;
    }

    public String getTeacherType() {
        return teacherType;
    }

    public void setTeacherType(String teacherType) {
        this.teacherType = teacherType;
    }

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

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public String getTeacherAccount() {
        return teacherAccount;
    }

    public void setTeacherAccount(String teacherAccount) {
        this.teacherAccount = teacherAccount;
    }

    public String getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }

    public String getTeacherImgUrl() {
        return teacherImgUrl;
    }

    public void setTeacherImgUrl(String teacherImgUrl) {
        this.teacherImgUrl = teacherImgUrl;
    }

    public String getWebBoardType() {
        return webBoardType;
    }

    public void setWebBoardType(String webBoardType) {
        this.webBoardType = webBoardType;
    }

    public String getUrlData() {
        return urlData;
    }

    public void setUrlData(String urlData) {
        this.urlData = urlData;
    }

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

    public int getRecordQuality() {
        return recordQuality;
    }

    public void setRecordQuality(int recordQuality) {
        this.recordQuality = recordQuality;
    }

    public String getStartType() {
        return startType;
    }

    public void setStartType(String startType) {
        this.startType = startType;
    }

    /**
     * The exact, case-sensitive marker that isWebRtc matches against callType.
     */
    public static final String CALL_TYPE_WEBRTC = "WEBRTC";

    /**
     * True when the call is a WebRTC call (callType "WEBRTC").
     */
    public static boolean isWebRtc(CallLiveResult result) {
        // A null result gives false before any getter runs, and TextUtils.equals gives false for a
        // null callType, so no NullPointerException escapes. Example: callType "WEBRTC" gives
        // true, while "RTM" or null gives false.
        return result != null && TextUtils.equals(result.getCallType(), CALL_TYPE_WEBRTC);
    }

    /**
     * A WebRTC call is a video call unless its mediaType says "audio".
     */
    public static boolean isWebRtcVideo(CallLiveResult result) {
        // isWebRtc runs first and short-circuits, so result is known to be non-null when
        // getMediaType is called. Example: WEBRTC with mediaType null or "video" is video, WEBRTC
        // with "audio" is not, and a call that is not WebRTC is never video here.
        return isWebRtc(result) && !TextUtils.equals(result.getMediaType(), "audio");
    }

}
