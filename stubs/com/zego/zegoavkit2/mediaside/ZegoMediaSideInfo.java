// Stand-in for the ZeGo LiveRoom SDK (not served): the media kit parts the code calls.
package com.zego.zegoavkit2.mediaside;

import android.os.Handler;
import android.os.Looper;

import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Set;

/** Side information carried with a stream; what one instance sends, every registered one receives. */
public class ZegoMediaSideInfo {
    private static final Set<ZegoMediaSideInfo> ALL = new HashSet<>();

    private IZegoMediaSideCallback callback;

    public void setZegoMediaSideCallback(IZegoMediaSideCallback callback) {
        this.callback = callback;
        synchronized (ALL) {
            if (callback != null) {
                ALL.add(this);
            } else {
                ALL.remove(this);
            }
        }
    }

    /** Sends data along the given stream to the other listeners. */
    public void sendMediaSideInfo(final String streamID, ByteBuffer data, final int dataLen) {
        final byte[] copy = new byte[dataLen];
        data.duplicate().get(copy, 0, dataLen);
        Handler main = new Handler(Looper.getMainLooper());
        synchronized (ALL) {
            // Every other registered instance gets the data whatever streamID is, unlike the SDK,
            // which delivers it only to players of that stream.
            for (final ZegoMediaSideInfo other : ALL) {
                if (other == this) {
                    continue;
                }
                main.post(() -> {
                    IZegoMediaSideCallback cb = other.callback;
                    if (cb != null) {
                        cb.onRecvMediaSideInfo(streamID, ByteBuffer.wrap(copy), dataLen);
                    }
                });
            }
        }
    }
}
