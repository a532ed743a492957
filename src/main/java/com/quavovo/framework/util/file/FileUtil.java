/*
 * File-system helpers for deleting files and folder trees, splitting names into base and
 * extension, formatting byte counts and downloading a url. downloadFile blocks on an OkHttp call
 * from RetrofitCompat.buildOKHttpClient. It writes into a ".tmp" sibling and renames that to the
 * final name. Its finally block removes the temporary file and closes the response on every path.
 */
package com.quavovo.framework.util.file;

import android.text.TextUtils;

import com.quavovo.framework.logger.L;
import com.quavovo.framework.retrofit.RetrofitCompat;
import com.quavovo.framework.util.StringCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * File helpers: delete, names, sizes and downloads.
 */
public class FileUtil {
    private static final String TAG = "FileUtil";

    /**
     * Units for {@link #formatFileSize(long, SizeUnit)}.
     */
    public enum SizeUnit {
        Byte, KB, MB, GB, Auto
    }

    /**
     * Deletes one file; a folder path is deleted with its content.
     */
    public static void delFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        // A folder goes through forceDelete because File.delete only removes empty folders.
        if (file.isDirectory()) {
            forceDelete(path);
        } else if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Deletes a file or a folder with all its content.
     */
    public static void forceDelete(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        deleteRecursive(new File(path));
    }

    /**
     * Children are removed before their folder, since a non-empty folder cannot be deleted.
     * listFiles returns null for an unreadable folder, which is then left with its content. Delete
     * results are not checked, so failures pass without notice.
     */
    private static void deleteRecursive(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursive(child);
                }
            }
        }
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Creates the folder (and its parents) when missing.
     */
    public static void newFiles(File dir) {
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * The extension after the last '.', without query or fragment; "" when none.
     */
    public static String getExtensionName(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        // Query and fragment are cut first so that a dot inside them is not taken, e.g.
        // "dir/a.mp3?v=2#top" gives "mp3".
        String clean = name;
        int cut = clean.indexOf('?');
        if (cut >= 0) {
            clean = clean.substring(0, cut);
        }
        cut = clean.indexOf('#');
        if (cut >= 0) {
            clean = clean.substring(0, cut);
        }
        int slash = clean.lastIndexOf('/');
        int dot = clean.lastIndexOf('.');
        // The dot must come after the last '/' and before the end, so "a.b/c" and "name." both
        // give ""; the case is kept.
        if (dot > slash && dot < clean.length() - 1) {
            return clean.substring(dot + 1);
        }
        return "";
    }

    /**
     * The file name without its extension.
     */
    public static String getFileNameNoEx(String name) {
        if (TextUtils.isEmpty(name)) {
            return name;
        }
        // Unlike getExtensionName, query strings stay and a leading dot counts, e.g. "a/b.c.txt"
        // gives "a/b.c" and ".nomedia" gives "".
        int dot = name.lastIndexOf('.');
        if (dot > -1 && dot > name.lastIndexOf('/')) {
            return name.substring(0, dot);
        }
        return name;
    }

    /**
     * A size in the unit that fits best, e.g. "1.50MB".
     */
    public static String formatFileSize(long size) {
        return formatFileSize(size, SizeUnit.Auto);
    }

    /**
     * A size in the given unit, e.g. "1.50MB".
     */
    public static String formatFileSize(long size, SizeUnit unit) {
        if (size < 0) {
            size = 0;
        }
        // Auto picks the largest unit whose value is at least 1, e.g. 1536 gives "1.50KB" and
        // 1572864 gives "1.50MB"; a fixed unit can give "0.00MB" for 500.
        if (unit == null || unit == SizeUnit.Auto) {
            if (size < 1024L) {
                unit = SizeUnit.Byte;
            } else if (size < 1024L * 1024) {
                unit = SizeUnit.KB;
            } else if (size < 1024L * 1024 * 1024) {
                unit = SizeUnit.MB;
            } else {
                unit = SizeUnit.GB;
            }
        }
        // Locale.US keeps '.' as the decimal mark whatever the device language; bytes print
        // without decimals.
        switch (unit) {
            case Byte:
                return size + "B";
            case KB:
                return String.format(Locale.US, "%.2fKB", size / 1024.0);
            case MB:
                return String.format(Locale.US, "%.2fMB", size / 1024.0 / 1024.0);
            default:
                return String.format(Locale.US, "%.2fGB", size / 1024.0 / 1024.0 / 1024.0);
        }
    }

    /**
     * Downloads a url into dir/fileName with the shared OkHttp client, through a temporary file
     * so a broken download leaves no partial file.
     *
     * @return the saved file path, or null when the download failed
     */
    public static String downloadFile(String url, String dir, String fileName) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(dir) || TextUtils.isEmpty(fileName)) {
            return null;
        }
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File target = new File(folder, fileName);
        File temp = new File(folder, fileName + ".tmp");
        Response response = null;
        try {
            Request request = new Request.Builder().url(url).build();
            // execute() blocks until the response arrives, so this must run off the main thread,
            // where Android rejects network calls.
            response = RetrofitCompat.buildOKHttpClient().newCall(request).execute();
            ResponseBody body = response.body();
            // Any non-2xx status or a missing body gives null, with the code logged.
            if (!response.isSuccessful() || body == null) {
                L.i(TAG, StringCompat.string("download failed code=", response.code(), " url=", url));
                return null;
            }
            InputStream in = body.byteStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                out.flush();
            } finally {
                out.close();
                in.close();
            }
            // The old file is removed first because renameTo may fail when the target exists.
            if (target.exists()) {
                target.delete();
            }
            if (!temp.renameTo(target)) {
                return null;
            }
            return target.getAbsolutePath();
        } catch (Exception e) {
            L.i(TAG, StringCompat.exceptionString(url, e));
            return null;
        } finally {
            if (response != null) {
                response.close();
            }
            // After a successful rename the temp file no longer exists; on every other path this
            // removes the partial download.
            if (temp.exists()) {
                temp.delete();
            }
        }
    }
}
