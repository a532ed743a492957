/*
 * Names the sub-folders of the app's storage root as string constants. StorageUtil builds each
 * folder from one of these names, and its ALL_TYPES list must name every constant for checkValid
 * to create it.
 */
package com.quavovo.framework.util.storage;

/**
 * Folder names, under the app's storage root, for each kind of file.
 */
public final class StorageType {
    /** 日志 */
    public static final String TYPE_LOG = "log";
    /** http 缓存 */
    public static final String TYPE_HCACHE = "hcache";
    /** 临时文件 */
    public static final String TYPE_TEMP = "temp";
    /** 音频 */
    public static final String TYPE_AUDIO = "audio";
    /** 视频 */
    public static final String TYPE_VIDEO = "video";
    /** H5 离线包 */
    public static final String TYPE_H5APP = "h5app";
    /** 上传断点记录 */
    public static final String TYPE_UPLOAD_RECORD = "upload_record";
    /** AI 课音频 */
    public static final String TYPE_AI_AUDIO = "ai_audio";
    /** AI 课录屏 */
    public static final String TYPE_AI_VIDEO = "ai_video";

    /**
     * Private, so the class only serves its constants.
     */
    private StorageType() {
    }
}
