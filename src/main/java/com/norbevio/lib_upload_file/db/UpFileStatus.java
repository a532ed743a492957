package com.norbevio.lib_upload_file.db;

/**
 * The ordering is not meaningful: FINISH is 0 so a zeroed state reads as finished, and NONE (-3)
 * marks a group with no result yet.
 */
public interface UpFileStatus {
    int ERROR = -2; //录音转码或录音上传失败
    int PAUSE = -1; //暂停录音上传
    int FINISH = 0; //录音上传完成
    int UPLOADING = 1; //正在上传
    int WAITING = 2; //准备上传状态
    int NONE = -3; //初始化状态
}
