/*
 * Reads typed values out of fastjson objects. Each reader first checks the object and the key,
 * then lets fastjson's getter convert the value. Any conversion exception becomes the reader's
 * empty answer: null, or -1 for ints.
 */
package com.quavovo.framework.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Null-safe reads from a fastjson object: a null object, a missing key or a value of the wrong
 * type gives the empty answer instead of an exception.
 */
public class JSONCompat {

    /**
     * @return the value as a string, or null
     */
    public static String readString(String key, JSONObject object) {
        // The containsKey check returns early for a missing key, so the getter only runs on keys
        // that exist, which may still hold null.
        if (object == null || !object.containsKey(key)) {
            return null;
        }
        try {
            // fastjson's getString gives the text form of non-string values, e.g. a number 5 gives
            // "5".
            return object.getString(key);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * @return the value as an int, or -1 when missing or not a number
     */
    public static int readInt(String key, JSONObject object) {
        if (object == null || !object.containsKey(key)) {
            return -1;
        }
        try {
            // A key that is present with a null value gives a null Integer, turned into -1 below;
            // a stored -1 reads the same as a missing key.
            Integer value = object.getInteger(key);
            return value == null ? -1 : value;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * @return the value as a Boolean, or null when missing
     */
    public static Boolean readBoolean(String key, JSONObject object) {
        if (object == null || !object.containsKey(key)) {
            return null;
        }
        try {
            return object.getBoolean(key);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * @return the nested object, or null
     */
    public static JSONObject readObject(String key, JSONObject object) {
        if (object == null || !object.containsKey(key)) {
            return null;
        }
        try {
            return object.getJSONObject(key);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * @return the nested array, or null
     */
    public static JSONArray readArray(String key, JSONObject object) {
        if (object == null || !object.containsKey(key)) {
            return null;
        }
        try {
            return object.getJSONArray(key);
        } catch (Exception e) {
            return null;
        }
    }
}
