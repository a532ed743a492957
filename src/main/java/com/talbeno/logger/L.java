/*
 * Static front for logging: every call is forwarded to one shared LogOut, an AndroidLogout by
 * default, and is dropped when logging is disabled. setLogOut swaps the target and recomputes the
 * enable flag, so callers can redirect all logging, for example to a file writer, at any time.
 */
package com.talbeno.logger;

/**
 * Log的工厂类，在这里设置一个最终的输出日志
 *
 */
public class L {
    /** 全局Log类 */
    private static LogOut FACTORY_LOG = new AndroidLogout();
    /** 是否启用LOG */
    private static boolean enable;

    static {
        enable = true;
    }

    public static void setLogOut(LogOut out) {
        synchronized (L.class) {
            FACTORY_LOG = out;
            // Passing null disables logging, so every method below returns without touching the
            // null target.
            enable = null != FACTORY_LOG;
        }

    }

    public static LogOut getLogout() {
        return FACTORY_LOG;
    }

    public static String getFile() {
        // Returns null when disabled; otherwise it returns the target's own answer, which is null
        // for AndroidLogout.
        return enable ? FACTORY_LOG.getLoggerFile() : null;
    }

    /**
     * open and close are forwarded only while a target is set. What they do depends on that
     * target; for AndroidLogout they do nothing.
     */
    public static void open() {
        if (enable) {
            FACTORY_LOG.open();
        }
    }

    public static void close() {
        if (enable) {
            FACTORY_LOG.close();
        }
    }

    // i
    public static void i(String tag, String msg) {
        if (enable) {
            FACTORY_LOG.i(tag, msg);
        }
    }

    public static void i(String tag, String... msg) {
        if (enable) {
            FACTORY_LOG.i(tag, msg);
        }
    }

    public static void i(String tag, Object... msg) {
        if (enable) {
            FACTORY_LOG.i(tag, msg);
        }
    }

    // d
    public static void d(String tag, String msg) {
        if (enable) {
            FACTORY_LOG.d(tag, msg);
        }
    }

    public static void d(String tag, String... msg) {
        if (enable) {
            FACTORY_LOG.d(tag, msg);
        }
    }

    public static void d(String tag, Object... msg) {
        if (enable) {
            FACTORY_LOG.d(tag, msg);
        }
    }

    // e
    public static void e(String tag, String msg) {
        if (enable) {
            FACTORY_LOG.e(tag, msg);
        }
    }

    public static void e(String tag, Object... msg) {
        if (enable) {
            FACTORY_LOG.e(tag, msg);
        }
    }

    public static void e(String tag, Throwable ex) {
        if (enable) {
            FACTORY_LOG.e(tag, ex);
        }
    }

    public static void e(String tag, String message, Throwable ex) {
        if (enable) {
            FACTORY_LOG.e(tag, message, ex);
        }
    }
}
