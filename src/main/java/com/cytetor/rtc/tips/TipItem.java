/*
 * build fills a tip from server strings and turns the colour text into an int.
 */
package com.cytetor.rtc.tips;

import android.graphics.Color;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

/**
 * One status tip of the live screen: its text, an optional action with data, and its background
 * colour (0 when none or not parsable).
 */
public class TipItem {
    public String body;
    public String action;
    public JSONObject data;
    public int color;

    public static TipItem build(String body, String action, JSONObject data, String color) {
        TipItem item = new TipItem();
        item.body = body;
        item.action = action;
        item.data = data;
        item.color = parseColor(color);
        return item;
    }

    private static int parseColor(String color) {
        if (TextUtils.isEmpty(color)) {
            return 0;
        }
        try {
            // Surrounding spaces are trimmed first. A value parseColor rejects, such as #12,
            // throws and gives 0, the same as no colour, so callers cannot tell the two apart.
            return Color.parseColor(color.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
