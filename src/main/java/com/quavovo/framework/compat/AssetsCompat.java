/*
 * Copies the .mp3 files found directly in an asset directory into a target directory and returns
 * the target paths. A missing target is copied outright. An existing one is recopied only when its
 * length differs from the size the asset stream reports, so an unchanged file is left alone.
 * Streams are read in 1 KB chunks. Any exception in the listing or in a first copy stops the whole
 * loop, and the paths gathered so far are returned.
 */
package com.quavovo.framework.compat;

import android.content.res.AssetManager;

import com.quavovo.framework.Lite;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.util.StringCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class AssetsCompat {

    /**
     * Every .mp3 entry reached adds its destination path to the result, whether it was copied,
     * recopied or left as it was.
     */
    public static List<String> copyFilesFromAssets(String fromAssetPath, String toPath) {
        List<String> list = new ArrayList<String>();
        AssetManager mAssetManager = Lite.getContext().getAssets();
        try {
            // AssetManager.list is not recursive, so files in sub-folders of fromAssetPath are
            // never looked at.
            String[] files = mAssetManager.list(fromAssetPath);
            for (int i = 0, length = files.length; i < length; i++) {
                String fileName = files[i];
                if (fileName.endsWith(".mp3")) {
                    InputStream is;
                    File file = new File(toPath, fileName);
                    L.i("AssetsCompat", "copyFile=", file);
                    //if file exists,judge file size,if there are not the same,copy file to fill.
                    if (!file.exists()) {// 如果目标文件不存在，则拷贝
                        String fromFile = StringCompat.string(fromAssetPath,File.separator,fileName);
                        L.i("AssetsCompat", "sourceFile=", fromFile);
                        is = mAssetManager.open(fromFile);
                        file.createNewFile();
                        FileOutputStream fos = new FileOutputStream(file);
                        // Copies in 1024-byte reads until read returns -1; a 2500-byte asset
                        // usually takes reads of 1024, 1024 and 452 bytes.
                        byte[] buffer = new byte[1024];
                        while (true) {
                            int length1 = is.read(buffer);
                            if (length1 == -1)
                                break;
                            fos.write(buffer, 0, length1);
                        }
                        fos.flush();
                        is.close();
                        fos.close();
                    } else {//如果目标文件存在，则判断文件是否一样，如果不一样则重新拷贝。
                        try{
                            long toFileSize = file.length();
                            long fromFileSize = 0;
                            String fromFile = StringCompat.string(fromAssetPath,File.separator,fileName);
                            is = mAssetManager.open(fromFile);
                            // available() on the asset stream serves as the source size that is
                            // compared against the existing file's length.
                            fromFileSize = is.available();
                            L.i("AssetsCompat", "sourceFile=", fromFile);
                            L.i("AssetsCompat", "ToFileSize=", toFileSize, ",FromFileSize=",
                                    fromFileSize);
                            // Opening FileOutputStream truncates the old file, so a longer stale
                            // copy is fully replaced rather than partly overwritten.
                            if (toFileSize != fromFileSize) {
                                file.createNewFile();
                                FileOutputStream fos = new FileOutputStream(file);
                                byte[] buffer = new byte[1024];
                                while (true) {
                                    int length1 = is.read(buffer);
                                    if (length1 == -1)
                                        break;
                                    fos.write(buffer, 0, length1);
                                }
                                fos.flush();
                                is.close();
                                fos.close();
                            } else {
                                is.close();
                            }
                        }catch (Exception e){}
                    }

                    list.add(file.toString());

                }

            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return list;
    }
}
