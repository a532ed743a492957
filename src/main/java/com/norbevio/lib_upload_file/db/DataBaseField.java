/*
 * Column names shared by the create statement in UpFileDataBase and the reads and writes in
 * FileDBKit. Changing a value changes the column both expect, and it then no longer matches tables
 * that already exist.
 */
package com.norbevio.lib_upload_file.db;

/**
 * The integer primary key column id is not listed here; the create statement declares it directly.
 */
public interface DataBaseField {
    /**
     * 课程ID
     */
    String LESSON_ID = "lId";
    /**
     * 老师ID
     */
    String TEACHER_ID = "tId";
    /**
     * 学生ID
     */
    String STUDENT_ID = "sId";
    /**
     * 文件展示名称
     */
    String SHOW_FILE_NAME = "showFileName";
    /**
     * 录音文件名称
     */
    String LOCATION_FILE_NAME = "locationFileName";
    /**
     * 录音文件真实保存地址
     */
    String REAL_FILE_PATH = "realfilepath";
    /**
     * 课程开始时间
     */
    String LESSON_START_TIME = "lStartTime";
    /**
     * 录音时长
     */
    String RECORD_TIME = "recordTime";
    /**
     * 录音文件生成时间
     */
    String CREATE_FILE_TIME = "createFileTime";
    /**
     * 录音文件状态
     */
    String RECORD_STATUS = "recordStatus";
    /**
     * 上传七牛成功后返回的key
     */
    String QINIU_KEY = "qiniuKey";
    /**
     * 录音文件转码进度
     */
    String PROGRESS = "progress";
    /**
     * 录音文件上传状态
     */
    String STATE = "state";
    /**
     * 课程类型
     */
    String LESSON_TYPE = "lessonType";
    /**
     * 文件优先级
     */
    String PRIORITY = "priority";
}
