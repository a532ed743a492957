// Stand-in for the ZeGo LiveRoom SDK (not served): the media kit parts the code calls.
package com.zego.zegoavkit2.audioplayer;

public interface IZegoAudioPlayerCallback {
    void onPlayEffect(int soundID, int error);

    void onPlayEnd(int soundID);

    void onPreloadEffect(int soundID, int error);

    void onPreloadComplete(int soundID);
}
