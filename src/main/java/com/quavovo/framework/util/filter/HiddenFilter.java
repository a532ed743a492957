/*
 * A FileFilter for listFiles that rejects names starting with '.' and, when given, one exact
 * case-sensitive file name; the no-argument form passes null, so only hidden files are skipped.
 */
package com.quavovo.framework.util.filter;

import java.io.File;
import java.io.FileFilter;

/**
 * Skips hidden files (names starting with '.') and, optionally, one more file name.
 */
public class HiddenFilter implements FileFilter {
    private final String excludeName;

    public HiddenFilter() {
        this(null);
    }

    /**
     * @param excludeName a file name to skip as well, e.g. a marker file
     */
    public HiddenFilter(String excludeName) {
        this.excludeName = excludeName;
    }

    @Override
    public boolean accept(File file) {
        String name = file.getName();
        if (name.startsWith(".")) {
            return false;
        }
        return excludeName == null || !excludeName.equals(name);
    }
}
