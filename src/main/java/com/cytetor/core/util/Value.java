/*
 * Holds one helper that renders an exception's stack trace as a String by printing it into a
 * StringWriter; a null exception gives an empty string.
 */
package com.cytetor.core.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Value helpers.
 */
public final class Value {

    private Value() {
    }

    /**
     * The stack trace of an exception as text; "" for null.
     */
    public static String exceptionString(Exception e) {
        if (e == null) {
            return "";
        }
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        e.printStackTrace(printWriter);
        printWriter.flush();
        return writer.toString();
    }
}
