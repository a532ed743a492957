package com.quavovo.ailive.hybrid.listener;

/**
 * Star count changes sent by the page.
 */
public interface OnStarsListener {
    /**
     * 星星数刷新
     *
     * @param type  stars won by this change
     * @param stars total score
     */
    void onStarsChange(int type, int stars);
}
