// Stand-in for the ZeGo LiveRoom SDK (not served): rooms, users, streams and messages kept in memory.
package com.zego.zegoliveroom.callback;

import com.zego.zegoliveroom.entity.ZegoAudioFrame;

public interface IZegoAudioPrepCallback2 {
    /** Called on the capture thread with each captured frame; returns the frame to publish. */
    ZegoAudioFrame onAudioPrep(ZegoAudioFrame frame);
}
