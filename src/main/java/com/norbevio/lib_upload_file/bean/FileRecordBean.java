/*
 * Holds one recording's upload record as public fields that match the table columns in
 * DataBaseField. FileDBKit copies these fields to and from rows, and FileInfo reads state and
 * priority from them.
 */
package com.norbevio.lib_upload_file.bean;

/**
 * The state field holds an UpFileStatus code. FileDBKit finds rows by locationFileName when it
 * updates or deletes them. It stores no fileSize, fileError or currentGroup column, so those three
 * fields come back as null or 0 after a reload.
 */
public class FileRecordBean {

    /**
     * 课程ID
     */
    public String lessonId;
    /**
     * 老师ID
     */
    public String teacherId;
    /**
     * 学生ID
     */
    public String strudentId;
    /**
     * 文件展示名称
     */
    public String filename;
    /**
     * 录音文件名称
     */
    public String locationFileName;
    /**
     * 录音文件真实保存地址
     */
    public String realFilePath;
    /**
     * 录音文件大小
     */
    public String fileSize;
    /**
     * 课程开始时间
     */
    public long lessonBeginTime;
    /**
     * 录音时长
     */
    public long recodeTime;
    /**
     * 录音文件生成时间
     */
    public long fileCreateTime;
    /**
     * 录音文件状态
     */
    public String recordStatus;
    /**
     * 上传七牛成功后返回的key
     */
    public String uploadKey;
    /**
     * 上传失败的错误码
     */
    public int fileError;
    /**
     * 录音文件转码进度
     */
    public int progress;
    /**
     * 录音文件上传状态
     */
    public int state;
    /**
     * 课程类型
     */
    public String lessonType;
    /**
     * 当前所分的组
     */
    public int currentGroup;
    /**
     * 文件优先级
     */
    public int priority;

    /**
     * Used by FileDBKit.loadData, which then sets each stored field from a cursor row.
     */
    public FileRecordBean() {

    }

    /**
     * Builds a record before any file exists: file names, path, status and key stay null, and
     * priority stays 0.
     */
    public FileRecordBean(String lesUuid, String teacherUri, String studentUri, long time, int progress, int state, String lessonType) {
        this.lessonId = lesUuid;
        this.teacherId = teacherUri;
        this.strudentId = studentUri;
        this.lessonBeginTime = time;
        this.progress = progress;
        this.state = state;
        this.lessonType = lessonType;
        // Creation time is in whole seconds since the epoch, found by dividing the millisecond
        // clock by 1000.
        this.fileCreateTime = System.currentTimeMillis() / 1000;
    }

    /**
     * This full form also leaves priority at 0 and stamps fileCreateTime with the current time. To
     * keep an earlier time, set that field after construction.
     */
    public FileRecordBean(String lesUuid, String teacherUri, String studentUri, String fileName, String locationFileName, String path, long time, long recodeTime, String status, String key, int progress, int state, String lessonType) {
        this.lessonId = lesUuid;
        this.teacherId = teacherUri;
        this.strudentId = studentUri;
        this.filename = fileName;
        this.locationFileName = locationFileName;
        this.realFilePath = path;
        this.lessonBeginTime = time;
        this.recodeTime = recodeTime;
        this.fileCreateTime = System.currentTimeMillis() / 1000;
        this.recordStatus = status;
        this.uploadKey = key;
        this.progress = progress;
        this.state = state;
        this.lessonType = lessonType;
    }

    /**
     * Prints only the lesson id, progress, state and group, which is the form FileDBKit logs for
     * each loaded row.
     */
    @Override
    public String toString() {
        return "FileRecordBean{" +
                "lessonId='" + lessonId + '\'' +
                ", progress=" + progress +
                ", state=" + state +
                ", currentGroup=" + currentGroup +
                '}';
    }
}
