/*
 * Static helpers that read configuration items through the ConfigManager singleton and turn them
 * into lists, booleans, strings, ints, longs and floats. Each reader passes the caller's default
 * down, so an absent or unparsable item yields that default instead of failing.
 */
package com.quavovo.framework.conf;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ApolloCompat {

    /**
     * Splits with String.split, so regx is a regular expression and trailing empty parts are
     * dropped: "a,b," split on "," gives [a, b]. Null or empty content gives an empty list.
     */
    public static List<String> confList(String content, String regx) {
        List<String> list = new ArrayList<>();
        if(!TextUtils.isEmpty(content)) {
            String[] arrays = content.split(regx);
            if(arrays != null) {
                list.addAll(Arrays.asList(arrays));
            }
        }
        return list;
    }

    public static boolean enable(String key, boolean enable) {
        return ConfigManager.getInstance().enableItem(key, enable);
    }

    public static String readConf(String key, String value) {
        return ConfigManager.getInstance().getConfigString(key, value);
    }

    public static String readConf(String key, String value, boolean split) {
        return ConfigManager.getInstance().getConfigString(key, value, split);
    }

    public static int readConfInt(String key, int defValue) {
        return ConfigManager.getInstance().getConfigInt(key, defValue);
    }

    public static long readConfLong(String key, long defValue) {
        long value = defValue;
        // The default is passed as text, so a missing item parses back to defValue. Any parse
        // error also keeps defValue.
        String s = readConf(key, String.valueOf(defValue));
        try {
            value = Long.parseLong(s);
        } catch (Exception e) {
        }
        return value;
    }

    public static float readConfFloat(String key, float defValue) {
        float value = defValue;
        String s = readConf(key, String.valueOf(defValue));
        // An empty stored value returns defValue without parsing.
        if(TextUtils.isEmpty(s)) {
            return value;
        }
        try {
            value = Float.parseFloat(s);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }


    /**
     * Returns the app.conf.key item, or the literal fallback when the table has no usable value.
     */
    public static final String getTokenKey() {
        String key = "YOUR_TOKEN_KEY";
        return ApolloCompat.readConf("app.conf.key", key);
    }

    public static final String getTokenUser() {
        String user = "YOUR_TOKEN_USER";
        return ApolloCompat.readConf("app.conf.user", user);
    }

}
