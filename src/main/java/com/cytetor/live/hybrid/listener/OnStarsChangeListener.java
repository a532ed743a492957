/*
 * Both the star count and the total score arrive as strings.
 */
package com.cytetor.live.hybrid.listener;

/**
 * Receives the stars the live page reports with livertc.setStars.
 */
public interface OnStarsChangeListener {

    void onStarsChange(String starsCount, String totalScore);
}
