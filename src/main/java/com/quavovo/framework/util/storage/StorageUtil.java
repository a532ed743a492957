/*
 * Turns a folder type into an absolute path. root() picks external app storage when it is mounted,
 * else internal files, and each path getter creates its folder on demand. checkValid walks
 * ALL_TYPES to create all folders at once, while getWritePath(fileName) uses the pictures folder
 * instead. Every method reaches the context through Lite.getContext().
 */
package com.quavovo.framework.util.storage;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.quavovo.framework.Lite;

import java.io.File;

/**
 * Resolves the app's storage folders. The root is the app's external files folder when it is
 * mounted and writable, otherwise the internal files folder.
 */
public class StorageUtil {

    /**
     * Must list every StorageType constant; a type missing here is only created when it is first
     * asked for.
     */
    private static final String[] ALL_TYPES = {
            StorageType.TYPE_LOG, StorageType.TYPE_HCACHE, StorageType.TYPE_TEMP,
            StorageType.TYPE_AUDIO, StorageType.TYPE_VIDEO, StorageType.TYPE_H5APP,
            StorageType.TYPE_UPLOAD_RECORD, StorageType.TYPE_AI_AUDIO, StorageType.TYPE_AI_VIDEO
    };

    private static File externalRoot() {
        Context context = Lite.getContext();
        if (context == null) {
            return null;
        }
        // Media that is absent, read-only or unmounted falls back to internal storage;
        // getExternalFilesDir can itself return null, which falls back too.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        return context.getExternalFilesDir(null);
    }

    private static File root() {
        File root = externalRoot();
        if (root == null) {
            // This fallback needs Lite.getContext() to be set; a null context here throws
            // NullPointerException.
            root = Lite.getContext().getFilesDir();
        }
        if (!root.exists()) {
            root.mkdirs();
        }
        return root;
    }

    /**
     * @return true when the external app folder can be written
     */
    public static boolean isHasPermission() {
        File root = externalRoot();
        if (root == null) {
            return false;
        }
        if (!root.exists()) {
            root.mkdirs();
        }
        return root.isDirectory() && root.canWrite();
    }

    /**
     * The folder of a type, created when missing, ending with a separator.
     *
     * @param type one of {@link StorageType}
     */
    public static String getDirectoryByDirType(String type) {
        File dir = new File(root(), type);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The trailing separator lets callers append a file name directly, as getWritePath does.
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     * Full path of a file name inside the folder of a type; null for an empty name.
     */
    public static String getWritePath(String fileName, String type) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        return getDirectoryByDirType(type) + fileName;
    }

    /**
     * Full path of a file name in the app's pictures folder (saved images).
     */
    public static String getWritePath(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        // The app's external pictures folder, or a pictures folder under root() when external
        // storage is not available.
        File dir = Lite.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(root(), Environment.DIRECTORY_PICTURES);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, fileName).getAbsolutePath();
    }

    /**
     * Makes sure every storage folder exists.
     */
    public static void checkValid() {
        for (String type : ALL_TYPES) {
            getDirectoryByDirType(type);
        }
    }

    /**
     * Free bytes of the storage root (external true) or of the internal data folder.
     */
    public static long getAvailableExternalSize(boolean external) {
        // With external true this is root(), which may itself be internal storage when external
        // media is unavailable.
        File dir = external ? root() : Lite.getContext().getFilesDir();
        try {
            StatFs statFs = new StatFs(dir.getPath());
            return statFs.getAvailableBytes();
        } catch (Exception e) {
            // StatFs throws IllegalArgumentException for a path it cannot read; getUsableSpace
            // then gives the free bytes, or 0 when they are unknown.
            return dir.getUsableSpace();
        }
    }
}
