/*
 * The shared face of ScreenFileRecorder and AudioFileRecorder, so KSYScreenStreamer can stop, poll
 * and wait on either one the same way.
 */
package drl.arch.record.kit;

/**
 * 录制到文件的一次任务：stop() 请求停止，文件在后台写完后 isRunning() 变为 false 并回调 Listener。
 */
interface FileRecorder {

    interface Listener {
        /** 录制出错（主线程） */
        void onError(int what);

        /** 文件已写完（主线程），ok 为 false 时文件已删除 */
        void onFinished(String file, boolean ok);
    }

    boolean isRunning();

    void stop();

    /** 等待文件写完，最多 timeoutMs */
    void await(long timeoutMs);
}
