/*
 * Defines the life of an encoder that turns 16-bit PCM into a file: start, repeated encoder calls,
 * flush, then close. createFile gives subclasses a buffered stream to saveFile.
 */
package drl.arch.voice.encoder;

import com.quavovo.framework.logger.L;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * PCM 编码器基类：start 打开目标文件，encoder 写入数据，flush 写尾并关闭文件，close 释放编码器。
 */
public abstract class Encoder {
    private static final String TAG = "Encoder";
    /** 目标文件的输出流，createFile 打开；打开失败时为 null，子类据此跳过写入 */
    protected OutputStream outputStream;
    private String saveFile;

    public void setSaveFile(String saveFile) {
        this.saveFile = saveFile;
    }

    public String getSaveFile() {
        return saveFile;
    }

    /**
     * 按 saveFile 创建文件（含父目录）并打开输出流，已存在的文件被覆盖。
     */
    protected void createFile() {
        // Cleared first, so a failed open leaves null rather than a stream from an earlier file.
        outputStream = null;
        // With no path set, nothing is opened and writes are skipped.
        if (saveFile == null) {
            L.e(TAG, "createFile-->saveFile is null");
            return;
        }
        try {
            File file = new File(saveFile);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            // A missing directory or denied access shows up as an IOException here and leaves
            // outputStream null.
            outputStream = new BufferedOutputStream(new FileOutputStream(file, false));
        } catch (IOException e) {
            L.e(TAG, "createFile-->error", e);
        }
    }

    /**
     * @param file          目标文件
     * @param inSampleRate  输入采样率
     * @param outChannels   输出声道数
     * @param outSampleRate 输出采样率
     * @param outBitrate    输出码率 kbps
     */
    public abstract void start(String file, int inSampleRate, int outChannels, int outSampleRate, int outBitrate);

    /** 编码 read 字节的 16 位 PCM */
    public abstract void encoder(byte[] buffer, int read);

    /** 写出剩余数据并关闭文件 */
    public abstract void flush();

    /** 释放编码器 */
    public abstract void close();

    public abstract boolean isClose();
}
