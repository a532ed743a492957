/*
 * Plays audio and video for four route commands using three ZMediaPlayer instances: index 0 for
 * audio, and indexes 1 and 2 alternated between successive video panels. The players are created
 * lazily on the first command and reused until dispose releases them. Every media URL passes
 * through the downloader's convertCache before playback. When the audio player reports its end,
 * the route posts command 36 through the router of the module it captured from the first command.
 */
package com.quavovo.ailive.route.impl;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.quavovo.ailive.R;
import com.quavovo.ailive.dialog.AiVideoPanel;
import com.quavovo.ailive.module.AiModule;
import com.quavovo.ailive.player.OnPlayerListener;
import com.quavovo.ailive.player.ZMediaPlayer;
import com.quavovo.ailive.player.ZMediaPlayerImpl;
import com.quavovo.ailive.route.Route;
import com.quavovo.ailive.route.RouteManager;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.util.JSONCompat;
import com.zego.zegoavkit2.IZegoMediaPlayerAudioPlayCallback;

import java.nio.ByteBuffer;

/**
 * Only the OnPlayerListener callbacks do anything; the IZegoMediaPlayerAudioPlayCallback method is
 * implemented empty.
 */
public class MediaRoute extends Route implements OnPlayerListener, IZegoMediaPlayerAudioPlayCallback {
    private String TAG = "MediaPlugin";
    private ZMediaPlayer mZMediaPlayer;
    private ZMediaPlayer mZMediaPlayerSecond;
    private ZMediaPlayer mZMediaPlayerThird;
    private AiVideoPanel mVideoWindow;
    public MediaRoute(){
        addCommands("35", "36", "37", "38");
    }

    /**
     * Captured from the first command, used by onPlayerEnd to reach the router, and cleared by
     * dispose.
     */
    private AiModule aiModule;
    /**
     * Chooses the player for the next video: 2 means mZMediaPlayerSecond and 3 means
     * mZMediaPlayerThird, flipped after each video.
     */
    private int mPlayVideoIndex = 2;//2,3=>轮流

    private void buildPlayer() {
        L.i(TAG, "buildPlayer");
        //第一个播放器用于播放音频, 第二、三个轮流用于播放视频
        if(mZMediaPlayer == null) {
            mZMediaPlayer = new ZMediaPlayerImpl(0);
        }

        if(mZMediaPlayerSecond == null) {
            mZMediaPlayerSecond = new ZMediaPlayerImpl(1);
        }

        if(mZMediaPlayerThird == null) {
            mZMediaPlayerThird = new ZMediaPlayerImpl(2);
        }
    }

    @Override
    public void onReceiveBlock(AiModule module, RouteManager route, String token, JSONObject root, String type) {
        L.i(TAG, "onReceiveBlock");
        if(aiModule == null) {
            aiModule = module;
        }
        // Runs on every command, so a command arriving after dispose recreates any missing
        // players.
        buildPlayer();

        if(TextUtils.equals(type, "35")) {
            JSONObject data = JSONCompat.readObject("data", root);
            if(data != null) {
                String url = JSONCompat.readString("url", data);
                // Only the audio player is given this route as its listener here.
                mZMediaPlayer.setOnPlayerListener(this);
                String localUrl = module.downloader.convertCache(url);
                L.i(TAG, "play audio cacheUrl=", localUrl);
                // The cache-converted path is passed as both of playUri's string arguments.
                mZMediaPlayer.playUri(localUrl, localUrl, null);
            }
        } else if(TextUtils.equals(type, "36")) {
            if(mZMediaPlayer != null) {
                mZMediaPlayer.stopPlayback();
            }
        } else if(TextUtils.equals(type, "37")) {

            // Any visible video panel is closed before the data is read, so a 37 without data
            // still closes the current video.
            if(mVideoWindow != null && mVideoWindow.isShowing()) {
                mVideoWindow.dismiss();
            }
            final JSONObject data = JSONCompat.readObject("data", root);
            if(data != null) {
                String url = JSONCompat.readString("url", data);
                String localUrl = module.downloader.convertCache(url);
                L.i(TAG, "play video cacheUrl=", localUrl);

                AiVideoPanel panel = new AiVideoPanel(module.activity, R.id.video_panel_framelayout);
                panel.setUrl(localUrl);
                // Example: the first video gets player 1 and sets the index to 3; the second gets
                // player 2 and resets it to 2, so consecutive panels never share a player.
                if(mPlayVideoIndex == 2) {
                    panel.setPlayer(mZMediaPlayerSecond);
                    mPlayVideoIndex = 3;
                } else {
                    panel.setPlayer(mZMediaPlayerThird);
                    mPlayVideoIndex = 2;
                }
                panel.setModule(module);
                panel.onCreate();
                panel.show();
                mVideoWindow = panel;
            }

        } else if(TextUtils.equals(type, "38")) {
            // mVideoWindow is cleared only when the panel was showing; a hidden panel stays
            // referenced until the next 37 or dispose.
            if(mVideoWindow != null && mVideoWindow.isShowing()) {
                mVideoWindow.dismiss();
                mVideoWindow = null;
            }
        }
    }

    @Override
    public void dispose() {
        L.i(TAG, "buildPlayer");
        if(mZMediaPlayer != null) {
            // After all three players are disposed, a later command rebuilds them through
            // buildPlayer and reassigns aiModule from that command.
            mZMediaPlayer.dispose();
            mZMediaPlayer = null;
        }

        if(mZMediaPlayerSecond != null) {
            mZMediaPlayerSecond.dispose();
            mZMediaPlayerSecond = null;
        }

        if(mZMediaPlayerThird != null) {
            mZMediaPlayerThird.dispose();
            mZMediaPlayerThird = null;
        }

        if(mVideoWindow != null) {
            if(mVideoWindow.isShowing()) {
                mVideoWindow.dismiss();
            }
            mVideoWindow = null;
        }

        aiModule = null;
    }

    @Override
    public void onPlayAudioData(ByteBuffer data, int dataLen, int captureSampleRate, int captureChannelCount, int captureBitPerSample) {

    }

    @Override
    public void onPlayerStart(int mediaPlayerIndex) {
        L.i(TAG, "onPlayerStart->", mediaPlayerIndex);
    }

    @Override
    public void onPlayerEnd(int mediaPlayerIndex) {
        // The posted command carries only type 36 and no data, whichever player index ended.
        L.i(TAG, "onPlayerEnd->", mediaPlayerIndex);
        //send command
        if(aiModule != null) {
            RouteManager route = aiModule.route;
            if (route != null) {
                JSONObject func = new JSONObject();
                func.put("type", "36");
                route.postCallReceiveCommand(func);
            }
        }
    }
}
