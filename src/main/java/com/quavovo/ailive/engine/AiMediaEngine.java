/*
 * Abstract base for a media engine built on the Zego live-room SDK. It implements the SDK's
 * callback interfaces and OnSendMessageListener, and leaves login, playback, camera, messaging and
 * volume work to subclasses through abstract methods. It holds shared session state (room id,
 * stream id, lesson number, init flag and audio-frame flag), the listener references exposed
 * through getters and setters, and at most one ZegoPing heartbeat. dispose clears the listeners,
 * the module and the audio-frame flag, then stops the heartbeat. Static helpers turn ByteBuffer
 * content into a string, an int or a byte array.
 */
package com.quavovo.ailive.engine;

import com.quavovo.ailive.engine.listener.OnPlayStateListener;
import com.quavovo.ailive.engine.listener.OnSendMessageListener;
import com.quavovo.ailive.engine.listener.OnZegoRoomUserListener;
import com.quavovo.ailive.hybrid.listener.OnAudioFrameListener;
import com.quavovo.ailive.hybrid.listener.OnAudioRecordListener;
import com.quavovo.ailive.hybrid.listener.OnRoomMessageListener;
import com.quavovo.ailive.module.AiData;
import com.quavovo.ailive.module.AiModule;
import com.quavovo.framework.disposable.Disposable;
import com.quavovo.framework.logger.L;
import com.zego.zegoavkit2.mediaside.IZegoMediaSideCallback;
import com.zego.zegoavkit2.soundlevel.IZegoSoundLevelCallback;
import com.zego.zegoliveroom.callback.IZegoAudioPrepCallback2;
import com.zego.zegoliveroom.callback.IZegoAudioRecordCallback2;
import com.zego.zegoliveroom.callback.IZegoInitSDKCompletionCallback;
import com.zego.zegoliveroom.callback.IZegoLivePlayerCallback;
import com.zego.zegoliveroom.callback.IZegoLivePublisherCallback;
import com.zego.zegoliveroom.callback.IZegoLoginCompletionCallback;
import com.zego.zegoliveroom.callback.IZegoRoomCallback;
import com.zego.zegoliveroom.callback.im.IZegoIMCallback;
import com.zego.zegoliveroom.entity.ZegoUser;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * @ Description:  音视频引擎配置参数
 */

public abstract class AiMediaEngine implements Disposable,
        IZegoInitSDKCompletionCallback, IZegoLoginCompletionCallback, IZegoLivePlayerCallback,
        IZegoLivePublisherCallback, IZegoMediaSideCallback,
        IZegoRoomCallback, IZegoAudioPrepCallback2,
        IZegoSoundLevelCallback, IZegoAudioRecordCallback2, IZegoIMCallback,
        OnSendMessageListener {
    protected final String TAG = "MediaEngine";
    protected final int COUNT_RELOGIN_ROOM = 3;

    private String roomId;
    private boolean zegoInited = false;
    /**
     * Atomic so a value written on one thread, for example by dispose, is seen by any thread that
     * reads it through isEnableAudioFrame.
     */
    protected AtomicBoolean enableAudioFrame = new AtomicBoolean(false);
    private String streamID;

    /*音频格式监听器*/
    private OnAudioFrameListener onAudioFrameListener;
    /*房间消息监听器*/
    private OnRoomMessageListener onRoomMessageListener;
    private OnAudioRecordListener onAudioRecordListener;
    private OnPlayStateListener onPlayStateListener;
    private OnZegoRoomUserListener onZegoRoomUserListener;
    private AiModule aiModule;
    /**
     * 课程编号
     */
    private String lessonNo;

    public final static int SEND_MESSAGE_RESEND_COUNT = 5;

    /**
     * 播放游戏时 播放音量为不为原来的100
     */
    public final static int PLAY_GAME_START_REMOTEVOLUME = 100;//开始游戏
    public final static int PLAY_GAME_END_REMOTEVOLUME = 100;//游戏结束
    public final static int PLAY_GAME_VOLUME = 50;//游戏过程中


    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public boolean isZegoInited() {
        return zegoInited;
    }

    public void setZegoInited(boolean zegoInited) {
        this.zegoInited = zegoInited;
    }

    public final void setEnableAudioFrame(boolean enable) {
        enableAudioFrame.set(enable);
    }

    public final boolean isEnableAudioFrame() {
        return enableAudioFrame.get();
    }

    /**
     * The single running heartbeat, or null when none runs; only startHeartbeat sets it and only
     * stopHeartbeat clears it.
     */
    private ZegoPing mZegoPing = null;

    /**
     * Only one heartbeat runs per engine; a second call while mZegoPing is set does nothing.
     * stopHeartbeat must run before the field is cleared for a restart.
     */
    protected void startHeartbeat() {
        if (mZegoPing == null) {
            mZegoPing = new ZegoPing(this);
            mZegoPing.startPing();
        }

    }

    protected void stopHeartbeat() {
        // Disposing before nulling stops the running ping, and clearing the field lets a later
        // startHeartbeat create a fresh ZegoPing; with no heartbeat running this does nothing.
        if (mZegoPing != null) {
            mZegoPing.dispose();
            mZegoPing = null;
        }
    }

    public String getStreamID() {
        return streamID;
    }

    public void setStreamID(String streamID) {
        this.streamID = streamID;
    }

    /**
     * 获取房间消息监听器
     *
     * @return 监听器
     */
    public OnRoomMessageListener getOnRoomMessageListener() {
        return onRoomMessageListener;
    }

    /**
     * 设置房间消息监听器
     *
     * @param onRoomMessageListener 监听器
     */
    public void setOnRoomMessageListener(OnRoomMessageListener onRoomMessageListener) {
        this.onRoomMessageListener = onRoomMessageListener;
        L.i(TAG, "setOnRoomMessageListener->", onRoomMessageListener);
    }

    /**
     * 获取音频格式监听器
     *
     * @return 监听器
     */
    public OnAudioFrameListener getOnAudioFrameListener() {
        return onAudioFrameListener;
    }

    /**
     * 设置音频格式监听器
     *
     * @param onAudioFrameListener 监听器
     */
    public void setOnAudioFrameListener(OnAudioFrameListener onAudioFrameListener) {
        this.onAudioFrameListener = onAudioFrameListener;
        L.i(TAG, "setOnAudioFrameListener->", onAudioFrameListener);
    }

    @Override
    public void dispose() {
        L.i(TAG, "dispose");
        // Turns the audio-frame flag off and drops every listener and the module, so later
        // callbacks find none; roomId, streamID, lessonNo and zegoInited keep their values, and
        // the heartbeat is stopped last.
        setEnableAudioFrame(false);
        setOnAudioRecordListener(null);
        setOnRoomMessageListener(null);
        setOnAudioFrameListener(null);
        setOnPlayStateListener(null);
        setOnZegoRoomUserListener(null);
        aiModule = null;
        stopHeartbeat();
    }

    /**
     * 将字节流转换成字符串
     */
    public static String getStringFrom(ByteBuffer bytebuffer, int length) {
        // The buffer is read as a four-byte header followed by text: the header, which getIntFrom
        // reads, is skipped here, and length includes it. With length 10, bytes 4 through 9 become
        // a six-byte array. Reads use absolute indexes, so the buffer's position is unchanged, and
        // the bytes are decoded with the platform default charset.
        if (length == 0) return "";
        byte[] strbyte = new byte[length - 4];
        for (int i = 0; i < strbyte.length; i++) {
            strbyte[i] = bytebuffer.get(i + 4);
        }
        return new String(strbyte);
    }

    /**
     * 从ByteBuffer里面读取字节到 byte数组里面
     */
    public static byte[] bytebuffer2ByteArray(ByteBuffer buffer) {
        //重置 limit 和postion 值 否则 buffer 读取数据都是0
        ((Buffer) buffer).flip();
        //获取 buffer 中有效大小
        int len = buffer.limit() - buffer.position();

        // flip set limit to the old position and position to 0, so len is the number of bytes
        // written before the call: after writing 8 bytes, len is 8. The buffer must still be in
        // write mode, because a buffer already flipped to position 0 yields len 0. The cast makes
        // the call bind to Buffer.flip rather than the ByteBuffer override added in later Java
        // versions.
        byte[] bytes = new byte[len];

        // Each relative get advances position, so afterwards position equals limit and the buffer
        // has no bytes remaining.
        for (int i = 0; i < bytes.length; i++) {
            //循环读取
            bytes[i] = buffer.get();
        }

        return bytes;
    }

    /**
     * 从ByteBuffer里面读取字节到 byte数组里面
     */
    public static byte[] toByte(ByteBuffer buffer, int len) {
        // Bulk relative read from the current position that advances it by len; len 0 returns
        // null, and fewer than len remaining bytes throws BufferUnderflowException.
        if (len == 0) return null;
        byte[] data = new byte[len];
        buffer.get(data, 0, len);
        return data;
    }

    /**
     * 将字节流转换成int
     */
    public static int getIntFrom(ByteBuffer bytebuffer, int length) {
        // Builds a big-endian int from absolute bytes 0 to 3, masking each with 0xFF so sign
        // extension can't spill into the higher bits: bytes 00 00 01 02 give 258. Length 0 returns
        // -1, and the position is never moved.
        if (length == 0) return -1;

        return (bytebuffer.get(0) & 0xFF) << 24 |
                (bytebuffer.get(1) & 0xFF) << 16 |
                (bytebuffer.get(2) & 0xFF) << 8 |
                (bytebuffer.get(3) & 0xFF);

    }

    /**
     * 获取音频播放状态监听器
     *
     * @return 监听器
     */
    public OnPlayStateListener getOnPlayStateListener() {
        return onPlayStateListener;
    }

    /**
     * 设置音频播放状态监听器
     *
     * @param onPlayStateListener 监听器
     */
    public void setOnPlayStateListener(OnPlayStateListener onPlayStateListener) {
        this.onPlayStateListener = onPlayStateListener;
    }

    public AiModule getAiModule() {
        return aiModule;
    }

    public void setAiModule(AiModule aiModule) {
        this.aiModule = aiModule;
    }

    /**
     * Each concrete engine implements these against the SDK; the base class keeps only shared
     * state, listeners and the heartbeat.
     */
    public abstract void initEngine(AiData data);

    public abstract void startPlayingStream(String streamId, Object surface);

    public abstract void logoutRoom();

    public abstract void loginRoom();

    public abstract void startCamera(Object surface, boolean showTexture);

    public abstract void stopCamera();

    public abstract boolean isLoginRoom();

    public abstract void sendRoomMessage(int msgCategory, int replystatus, String msg);

    public abstract boolean setPlayVolume(int value);

    public abstract boolean setRemoteVolume(int value);

    /**
     * 获取音频录制监听器
     *
     * @return 监听器
     */
    public OnAudioRecordListener getOnAudioRecordListener() {
        return onAudioRecordListener;
    }

    /**
     * 设置音频录制监听器
     *
     * @param onAudioRecordListener 监听器
     */
    public void setOnAudioRecordListener(OnAudioRecordListener onAudioRecordListener) {
        this.onAudioRecordListener = onAudioRecordListener;
    }

    public abstract boolean enableSpeaker(boolean enableSpeaker);

    public String getLessonNo() {
        return lessonNo;
    }

    public void setLessonNo(String lessonNo) {
        this.lessonNo = lessonNo;
    }

    public OnZegoRoomUserListener getOnZegoRoomUserListener() {
        return onZegoRoomUserListener;
    }

    public void setOnZegoRoomUserListener(OnZegoRoomUserListener onZegoRoomUserListener) {
        this.onZegoRoomUserListener = onZegoRoomUserListener;
    }
    public abstract void sendCustomCommand(ZegoUser[] to, String cmd);
}
