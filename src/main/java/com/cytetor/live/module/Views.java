/*
 * Screen calls made by the live modules: a toast given by message id and duration, and status tips
 * that are shown one at a time from a queue.
 */
package com.cytetor.live.module;

import com.alibaba.fastjson.JSONObject;

/**
 * View calls that the live modules make on their screen.
 */
public interface Views {

    void showToast(int msgId, int duration);

    /**
     * Shows a status tip; action and data are optional, color is a colour string or empty.
     */
    void showStatusTips(String tips, String action, JSONObject data, String color);

    /**
     * Hides the tip shown; clear also drops the tips waiting in the queue.
     */
    void hideStatusTips(boolean clear);
}
