/*
 * Immutable holder of an image attachment's path, display name and pixel size, set once by the
 * constructor and only read back. PreviewPagerAdapter.toImageUri reads the path and falls back to
 * the message content when the path is empty.
 */
package com.chat.kit.msg.attachment;

/**
 * Image attachment: local path or URL, file name and size in pixels.
 */
public class ImageAttachment implements MsgAttachment {

    private String path;
    private String displayName;
    private int width;
    private int height;

    public ImageAttachment(String path, String displayName, int width, int height) {
        this.path = path;
        this.displayName = displayName;
        this.width = width;
        this.height = height;
    }

    public String getPath() {
        return path;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
