// Stand-in for the KSYun streamer SDK (not served): pins that pass audio frames along, and a file
// publisher that writes the audio it is given to the file it is told to.
package com.ksyun.media.streamer.filter.audio;

import com.ksyun.media.streamer.framework.AudioBufFrame;
import com.ksyun.media.streamer.framework.SinkPin;
import com.ksyun.media.streamer.framework.SrcPin;

/** The audio filter chain: what comes in at its sink pin goes out of its source pin (no filters set). */
public class AudioFilterMgt {
    private final SrcPin<AudioBufFrame> srcPin = new SrcPin<>();
    private final SinkPin<AudioBufFrame> sinkPin = new SinkPin<AudioBufFrame>() {
        @Override
        public void onFormatChanged(Object format) {
            srcPin.onFormatChanged(format);
        }

        @Override
        public void onFrameAvailable(AudioBufFrame frame) {
            srcPin.onFrameAvailable(frame);
        }
    };

    public SinkPin<AudioBufFrame> getSinkPin() {
        return sinkPin;
    }

    public SrcPin<AudioBufFrame> getSrcPin() {
        return srcPin;
    }
}
