// Stand-in for the KSYun streamer SDK (not served): pins that pass audio frames along, and a file
// publisher that writes the audio it is given to the file it is told to.
package com.ksyun.media.streamer.framework;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The sending end of a connection: hands its format and frames to every connected sink. */
public class SrcPin<T> {
    private final List<SinkPin<T>> sinks = new CopyOnWriteArrayList<>();
    private volatile Object format;

    public void connect(SinkPin<T> sink) {
        if (sink == null || sinks.contains(sink)) {
            return;
        }
        sinks.add(sink);
        sink.setConnected(true);
        Object f = format;
        if (f != null) {
            sink.onFormatChanged(f);
        }
    }

    public void disconnect(SinkPin<T> sink, boolean recursive) {
        if (sinks.remove(sink)) {
            sink.setConnected(false);
            sink.onDisconnect(recursive);
        }
    }

    /** Lets go of every sink. */
    public void disconnect(boolean recursive) {
        for (SinkPin<T> sink : sinks) {
            disconnect(sink, recursive);
        }
    }

    public boolean isConnected() {
        return !sinks.isEmpty();
    }

    public void onFormatChanged(Object format) {
        this.format = format;
        for (SinkPin<T> sink : sinks) {
            sink.onFormatChanged(format);
        }
    }

    public void onFrameAvailable(T frame) {
        for (SinkPin<T> sink : sinks) {
            sink.onFrameAvailable(frame);
        }
    }
}
