package drl.arch.record.kit;

/**
 * 录屏状态回调（主线程）。
 */
public interface OnScreenCaptureListener {

    /** 系统录屏（MediaProjection） */
    int STATUS_SYSTEM_RECORD = 1;
    /** 页面录制（绘制 View） */
    int STATUS_VIEW_RECORD = 2;

    /**
     * 录制已开始
     * @param status STATUS_SYSTEM_RECORD / STATUS_VIEW_RECORD
     */
    void onStarted(int status);

    /** 录制出错，what 见 KSYScreenStreamer.ERROR_* */
    void onError(int what);
}
