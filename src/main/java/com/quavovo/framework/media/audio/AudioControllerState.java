/*
 * Integer codes for an audio controller's stop, ready, playing and pause states.
 */
package com.quavovo.framework.media.audio;

public interface AudioControllerState {

    int stop = 0;
    int ready = 1;
    int playing = 2;
    int pause = 3;
}
