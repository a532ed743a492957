/*
 * Static logging facade: the i, ii and e overloads forward straight to com.talbeno.logger.L, while
 * i2 and d write to android Log only when the flags set by build allow. The string helpers
 * concatenate message parts and render a throwable's stack trace as text.
 */
package com.quavovo.framework.logger;

import android.text.TextUtils;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class L {
    /**
     * All flags start true, so i2 and d log until build turns them off.
     */
    private static boolean info = true;
    private static boolean debug = true;
    private static boolean error = true;

    public static void build(boolean info, boolean debug, boolean error) {
        L.info = info;
        L.debug = debug;
        L.error = error;
    }

    static String string(String... messages) {
        StringBuffer sb = new StringBuffer();
        if (messages != null) {
            for (String s : messages) {
                sb.append(s);
            }
        }
        return sb.toString();
    }

    /**
     * Null elements are skipped here, unlike the String overload, where StringBuffer appends them
     * as the text null.
     */
    static String string(Object... messages) {
        StringBuffer sb = new StringBuffer();
        if (messages != null) {
            for (Object s : messages) {
                if (s != null) {
                    sb.append(s.toString());
                }
            }
        }
        return sb.toString();
    }

    /**
     * A call with exactly one String text resolves to this overload rather than the varargs ones.
     */
    public static void i(String tag, String text) {

        com.talbeno.logger.L.i(tag, text);
    }

    public static void i(String tag, String... messages) {
        com.talbeno.logger.L.i(tag, messages);
    }

    public static void i(String tag, Object... messages) {
        com.talbeno.logger.L.i(tag, messages);
    }

    public static void ii(String tag, String text) {
        com.talbeno.logger.L.i(tag, text);
    }

    public static void i2(String tag, String text) {
        if (info) {
            Log.i(tag, text);
        }

    }

    public static void i2(String tag, Object... messages) {
        if (info) {
            String textString = string(messages);
            Log.i(tag, textString);
        }
    }

    public static void d(String tag, String text) {
        if (debug) {
            Log.d(tag, text);
        }
    }

    public static void e(String tag, String text) {
        com.talbeno.logger.L.e(tag, text);
    }

    public static void e(String tag, String text, Throwable e) {
        com.talbeno.logger.L.e(tag, text, e);
    }

    public static void e(String tag, Throwable error) {
        // An empty text is passed so only the throwable carries the detail.
        com.talbeno.logger.L.e(tag, "", error);
    }

    public static void sys(String tag, String message) {
        // Example: tag Net and message ok print [ Net ] ok on standard output, bypassing both
        // loggers.
        String messageString = string("[ ", tag, " ] ", message);
        System.out.println(messageString);
    }

    static String exceptionString(Throwable e) {
        try {
            StringWriter w = new StringWriter();
            PrintWriter pw = new PrintWriter(w);
            // If e is null this throws, and the catch returns the literal Error instead.
            e.printStackTrace(pw);
            return w.toString();
        } catch (Exception e1) {
        }
        return "Error";
    }

    static String exceptionString(String message, Throwable e) {
        try {
            StringWriter w = new StringWriter();
            PrintWriter pw = new PrintWriter(w);
            // The message and a newline go into the writer ahead of the stack trace; a null or
            // empty message is left out.
            if (!TextUtils.isEmpty(message)) {
                w.write(message);
                w.write("\n");
            }
            e.printStackTrace(pw);
            return w.toString();
        } catch (Exception e1) {
        }
        return "Error";
    }
}
