package com.cytetor.rtc.listener;

/**
 * Marker for listeners of RTC network quality kept by an engine.
 */
public interface IRtcQualityListener {
}
