// Stand-in for the ZeGo LiveRoom SDK (not served): rooms, users, streams and messages kept in memory.
package com.zego.zegoliveroom.constants;

/** Video settings: a preset level, then resolutions. */
public class ZegoAvConfig {
    private static final int[][] LEVELS = {{320, 240}, {352, 288}, {640, 360}, {960, 540}, {1280, 720}, {1920, 1080}};

    private int encodeWidth;
    private int encodeHeight;
    private int captureWidth;
    private int captureHeight;

    /**
     * This stub sets only the resolutions from the level, unlike the ZeGo SDK, whose presets also
     * set frame rate and bitrate.
     */
    public ZegoAvConfig(int level) {
        int[] size = LEVELS[Math.max(0, Math.min(level, LEVELS.length - 1))];
        encodeWidth = captureWidth = size[0];
        encodeHeight = captureHeight = size[1];
    }

    public void setVideoEncodeResolution(int width, int height) {
        encodeWidth = width;
        encodeHeight = height;
    }

    public void setVideoCaptureResolution(int width, int height) {
        captureWidth = width;
        captureHeight = height;
    }

    public int getVideoEncodeResolutionWidth() {
        return encodeWidth;
    }

    public int getVideoEncodeResolutionHeight() {
        return encodeHeight;
    }

    public int getVideoCaptureResolutionWidth() {
        return captureWidth;
    }

    public int getVideoCaptureResolutionHeight() {
        return captureHeight;
    }
}
