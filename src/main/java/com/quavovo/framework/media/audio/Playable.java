/*
 * Contract for an audio item: its path, id and duration, plus an equality test against another
 * item.
 */
package com.quavovo.framework.media.audio;

public abstract interface Playable {
    public abstract String getPath();

    public abstract String getAudioId();

    public abstract long getDuration();

    public abstract boolean isAudioEqual(Playable object);

}
