package com.cytetor.live.state;

/**
 * Receives phone and headset states from {@link LiveStateManager}: 1 headset in, 2 headset out,
 * 3 phone call or Bluetooth headset in, 4 Bluetooth headset out.
 */
public interface OnLiveStateListener {

    void onLiveStateChange(int state);
}
