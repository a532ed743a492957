// Stand-in for the KSYun streamer SDK (not served): pins that pass audio frames along, and a file
// publisher that writes the audio it is given to the file it is told to.
package com.ksyun.media.streamer.framework;

/** The receiving end of a connection; a SrcPin hands it formats and frames. */
public abstract class SinkPin<T> {
    private boolean connected;

    public synchronized boolean isConnected() {
        return connected;
    }

    synchronized void setConnected(boolean connected) {
        this.connected = connected;
    }

    public abstract void onFormatChanged(Object format);

    public abstract void onFrameAvailable(T frame);

    /** Called when the source lets go of this sink. */
    public void onDisconnect(boolean recursive) {
    }
}
