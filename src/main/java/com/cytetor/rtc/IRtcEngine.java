/*
 * Abstract base for a real-time audio/video channel engine. Subclasses implement creating, joining
 * and leaving a channel, preview and mute controls, while this base keeps session state and the
 * listener lists. Subclasses report events through the protected notify methods, which fan out to
 * every registered SimpleRtcChannelListener, and they read quality listeners through
 * listQualityListeners. destroy() drops the listeners, the video listener, the module and the
 * state bridge, so those getters return null until the setters are called again.
 */
package com.cytetor.rtc;

import android.view.SurfaceView;

import com.cytetor.live.module.State;
import com.cytetor.rtc.listener.IRtcQualityListener;
import com.cytetor.rtc.listener.IRtcVideoListener;
import com.cytetor.rtc.listener.SimpleRtcChannelListener;
import com.quavovo.framework.Lite;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class IRtcEngine {

    public abstract void create(String appId, String channelName, String encryptSecret);

    public abstract void joinChannel();

    public abstract void setupLocalVideo(SurfaceView surfaceView, int renderMode, int uid);

    public abstract void leaveChannel();

    public abstract void setupRemoteVideo(SurfaceView surfaceView, int renderMode, int uid);

    public abstract void startLocalPreview();

    public abstract void stopLocalPreview();

    public abstract void muteLocalAudioStream(boolean muteLocal);

    public abstract void muteAllRemoteAudioStreams(boolean curDefaultIgnoreAudio);

    public abstract void enableLocalVideo(boolean b);

    /**
     * Posts the runnable through Lite.task.ui, so subclasses can move work such as listener
     * callbacks onto the UI task.
     */
    protected void uiTask(Runnable runnable) {
        Lite.task.ui(runnable);
    }

    /**
     * Session flags start with audio on and classroom off, and destroy() resets neither of them.
     */
    private boolean audio = Boolean.TRUE;
    private String channelId;
    private boolean classRoom = Boolean.FALSE;

    public abstract boolean isJoinChannel();

    /**
     * 判断引擎是否销毁
     */
    public abstract boolean isDestroy();

    private String logFile;
    /**
     * Simple channel listeners are added without a duplicate check, so a listener registered twice
     * is notified twice per event; quality listeners below reject duplicates.
     */
    private List<SimpleRtcChannelListener> simpleChannelListeners = new ArrayList<>();
    private List<IRtcQualityListener> qualityListener = new ArrayList<>();

    private IRtcVideoListener rtcVideoListener;

    private int mTeacherUid;

    public void addSimpleChannelListener(SimpleRtcChannelListener listener) {
        simpleChannelListeners.add(listener);
    }

    public void removeSimpleChannelListener(SimpleRtcChannelListener listener) {
        simpleChannelListeners.remove(listener);
    }

    /**
     * 通知加入频道成功
     *
     * @param channel
     * @param uid
     * @param elapsed
     */
    protected void notifySimpleChannelListener(String channel, int uid, int elapsed) {
        // Iterates over a copy, so a listener may remove itself or register another inside its
        // callback without a ConcurrentModificationException; a listener added during the loop is
        // first called on the next event.
        List<SimpleRtcChannelListener> arrayList = new ArrayList<>(simpleChannelListeners);
        Iterator<SimpleRtcChannelListener> iterator = arrayList.iterator();
        while (iterator.hasNext()) {
            SimpleRtcChannelListener listener = iterator.next();
            listener.onRtcJoinChannelSuccess(channel, uid, elapsed);
        }
    }

    /**
     * 远端用户加入成功
     *
     * @param uid
     * @param elapsed
     */
    protected void notifyUserJoinedListener(int uid, int elapsed) {
        // Uses the same copy-then-iterate pattern as the join-success notification, here for a
        // remote user joining.
        List<SimpleRtcChannelListener> arrayList = new ArrayList<>(simpleChannelListeners);
        Iterator<SimpleRtcChannelListener> iterator = arrayList.iterator();
        while (iterator.hasNext()) {
            SimpleRtcChannelListener listener = iterator.next();
            listener.onRtcUserJoined(uid, elapsed);
        }
    }

    /**
     * Returns a fresh copy on each call, so subclasses can loop over it while listeners are being
     * added or removed.
     */
    protected List<IRtcQualityListener> listQualityListeners() {
        List<IRtcQualityListener> list = new ArrayList<>();
        list.addAll(qualityListener);
        return list;
    }

    public void addQualityListener(IRtcQualityListener listener) {
        // Rejects a listener that is already present by equals(), so each quality listener is kept
        // at most once.
        if (qualityListener.contains(listener))
            return;
        qualityListener.add(listener);
    }

    public void removeQualityListener(IRtcQualityListener listener) {
        qualityListener.remove(listener);
    }

    protected void clearQualityListener() {
        qualityListener.clear();
    }

    /**
     * Releases only what the base holds, so a subclass that overrides this must call
     * super.destroy() for the listeners to be cleared. Plain fields such as channelId, logFile,
     * the teacher uid and the incoming flag keep their values.
     */
    public void destroy() {
        rtcVideoListener = null;
        if (null != qualityListener) {
            qualityListener.clear();
        }
        if (null != simpleChannelListeners) {
            simpleChannelListeners.clear();
        }
        stateBridge = null;
        module = null;
    }

    public boolean isAudio() {
        return audio;
    }

    public void setAudio(boolean audio) {
        this.audio = audio;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public abstract void setEnableVideo(boolean video);

    public abstract boolean isEnableVideo();

    public abstract boolean isEnableLocalVideo();

    public boolean isClassRoom() {
        return classRoom;
    }

    public void setClassRoom(boolean classRoom) {
        this.classRoom = classRoom;
    }

    public String getLogFile() {
        return logFile;
    }

    public void setLogFile(String logFile) {
        this.logFile = logFile;
    }

    public IRtcVideoListener getRtcVideoListener() {
        return rtcVideoListener;
    }

    public void setRtcVideoListener(IRtcVideoListener rtcVideoListener) {
        this.rtcVideoListener = rtcVideoListener;
    }

    public int getTeacherUid() {
        return mTeacherUid;
    }

    public void setTeacherUid(int mTeacherUid) {
        this.mTeacherUid = mTeacherUid;
    }

    /**
     * Stays false until setIncoming is called, and destroy() does not reset it.
     */
    private boolean isIncoming;

    public boolean isIncoming() {
        return isIncoming;
    }

    public void setIncoming(boolean incoming) {
        isIncoming = incoming;
    }

    private com.cytetor.live.module.Module module;
    public com.cytetor.live.module.Module getModule() {
        return module;
    }

    public void setModule(com.cytetor.live.module.Module module) {
        this.module = module;
    }

    /**
     * destroy() sets this to null along with module, so after destruction both getters return
     * null.
     */
    private State stateBridge;
    public State getStateBridge() {
        return stateBridge;
    }

    public void setStateBridge(State stateBridge) {
        this.stateBridge = stateBridge;
    }
}
