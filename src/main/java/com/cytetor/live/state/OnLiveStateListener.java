/*
 * States arrive as plain int codes; no named constants exist for them in this interface.
 */
package com.cytetor.live.state;

/**
 * Receives phone and headset states from {@link LiveStateManager}: 1 headset in, 2 headset out,
 * 3 phone call, 4 Bluetooth headset out, 5 Bluetooth headset in.
 */
public interface OnLiveStateListener {

    void onLiveStateChange(int state);
}
