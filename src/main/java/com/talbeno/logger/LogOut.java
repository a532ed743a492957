package com.talbeno.logger;

/**
 * Shared base that adds the array-joining helpers used by the varargs log methods.
 */
public abstract class LogOut implements LogEvent {
    
     /**
     * Convert the array to String by concatenating its elements.
     */
    static protected String toString(String... ss) {
        StringBuffer buff = new StringBuffer();
        for (String s : ss) {
            buff.append(s);
        }
        return buff.toString();
    }
    
     /**
     * Convert the array to String by concatenating its elements; null elements become " NULL ".
     */
    static protected String toString(Object... objs) {
        StringBuffer buff = new StringBuffer();
        for (Object obj : objs) {
            if (null!=obj) {
                buff.append(obj.toString());
            }
            else {
                buff.append(" NULL ");
            }
        }
        return buff.toString();
    }
}
