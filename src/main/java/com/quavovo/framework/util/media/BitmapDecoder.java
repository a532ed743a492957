/*
 * Reads an image file's width and height with BitmapFactory in bounds-only mode, where decodeFile
 * returns no bitmap and only fills outWidth and outHeight.
 */
package com.quavovo.framework.util.media;

import android.graphics.BitmapFactory;

import java.io.File;

public class BitmapDecoder {

    /**
     * Reads an image's size without decoding its pixels.
     *
     * @return {width, height}; {-1, -1} when the file cannot be read as an image
     */
    public static int[] decodeBound(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Preset to -1 so that a file which cannot be decoded reads as {-1, -1}.
        options.outWidth = -1;
        options.outHeight = -1;
        BitmapFactory.decodeFile(file.getPath(), options);
        return new int[]{options.outWidth, options.outHeight};
    }
}
