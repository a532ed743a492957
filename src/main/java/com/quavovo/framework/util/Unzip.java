/*
 * Installs zipped H5 packages. upZipFile either extracts every entry of a zip into one folder
 * under the install root or, in a separate call, drops an empty marker file into that folder.
 * Extraction resolves each entry against the folder's canonical path and streams it out through
 * one shared buffer. Any IOException is logged and reported as false.
 */
package com.quavovo.framework.util;

import com.quavovo.framework.logger.L;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks H5 app packages.
 */
public class Unzip {
    private static final String TAG = "Unzip";

    /**
     * Unpacks a zip into folderPath/folder, or, with endTask true, only marks that folder as
     * complete by writing the marker file.
     *
     * @param zipFile    the package
     * @param folderPath install root
     * @param folder     folder name under the root
     * @param endTask    false to unpack, true to write the marker file
     * @param endTaskFile marker file name (used when endTask is true)
     * @param deleteZip  delete the package afterwards
     * @return true on success
     */
    public static boolean upZipFile(File zipFile, String folderPath, String folder, Boolean endTask,
                                    String endTaskFile, boolean deleteZip) {
        File target = new File(folderPath, folder);
        boolean ok;
        // A null endTask counts as false and means extraction.
        if (endTask != null && endTask) {
            ok = writeEndTask(target, endTaskFile);
        } else {
            ok = unzip(zipFile, target);
        }
        // The package is deleted whenever deleteZip is set, in either mode and even when the step
        // failed.
        if (deleteZip && zipFile != null && zipFile.exists()) {
            zipFile.delete();
        }
        return ok;
    }

    private static boolean writeEndTask(File target, String endTaskFile) {
        // The marker is only written into a folder that already exists, so it is never created for
        // a missing install.
        if (endTaskFile == null || !target.isDirectory()) {
            return false;
        }
        try {
            File marker = new File(target, endTaskFile);
            // An existing marker counts as success, so a repeated call still returns true.
            return marker.exists() || marker.createNewFile();
        } catch (IOException e) {
            L.i(TAG, StringCompat.exceptionString(e));
            return false;
        }
    }

    private static boolean unzip(File zipFile, File target) {
        if (zipFile == null || !zipFile.exists()) {
            return false;
        }
        if (!target.exists()) {
            target.mkdirs();
        }
        ZipFile zip = null;
        try {
            // The trailing separator keeps a sibling such as "h5app2" from passing the prefix
            // check for "h5app".
            String targetPath = target.getCanonicalPath() + File.separator;
            zip = new ZipFile(zipFile);
            Enumeration<? extends ZipEntry> entries = zip.entries();
            byte[] buffer = new byte[8192];
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(target, entry.getName());
                // Entries that would land outside the target folder are skipped.
                if (!out.getCanonicalPath().startsWith(targetPath)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // A zip may list files without their folder entries, so parents are created here;
                // an existing file at the same path is overwritten.
                File parent = out.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                InputStream in = zip.getInputStream(entry);
                OutputStream os = new BufferedOutputStream(new FileOutputStream(out));
                try {
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        os.write(buffer, 0, len);
                    }
                } finally {
                    os.close();
                    in.close();
                }
            }
            // An IOException partway through leaves the entries already written in place and
            // returns false.
            return true;
        } catch (IOException e) {
            L.i(TAG, StringCompat.exceptionString(e));
            return false;
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
