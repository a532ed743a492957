// Stand-in for the ZeGo LiveRoom SDK (not served): rooms, users, streams and messages kept in memory.
// Every ZegoLiveRoom of the process that logs in to the same room id meets the others there: it
// sees their streams and users, receives their room messages and custom commands, and plays what
// they publish (the play callbacks). Callbacks come on the main looper as the SDK delivers them;
// captured audio (through android.media.AudioRecord) comes on the capture thread.
package com.zego.zegoliveroom;

import android.app.Application;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.zego.zegoavkit2.error.ZegoError;
import com.zego.zegoavkit2.soundlevel.ZegoSoundLevelMonitor;
import com.zego.zegoliveroom.callback.IZegoAudioPrepCallback2;
import com.zego.zegoliveroom.callback.IZegoAudioRecordCallback2;
import com.zego.zegoliveroom.callback.IZegoCustomCommandCallback;
import com.zego.zegoliveroom.callback.IZegoInitSDKCompletionCallback;
import com.zego.zegoliveroom.callback.IZegoLivePlayerCallback;
import com.zego.zegoliveroom.callback.IZegoLivePublisherCallback;
import com.zego.zegoliveroom.callback.IZegoLogHookCallback;
import com.zego.zegoliveroom.callback.IZegoLoginCompletionCallback;
import com.zego.zegoliveroom.callback.IZegoRoomCallback;
import com.zego.zegoliveroom.callback.im.IZegoIMCallback;
import com.zego.zegoliveroom.callback.im.IZegoRoomMessageCallback;
import com.zego.zegoliveroom.constants.ZegoAvConfig;
import com.zego.zegoliveroom.entity.ZegoAudioFrame;
import com.zego.zegoliveroom.entity.ZegoAudioRecordConfig;
import com.zego.zegoliveroom.entity.ZegoExtPrepSet;
import com.zego.zegoliveroom.entity.ZegoPlayStreamQuality;
import com.zego.zegoliveroom.entity.ZegoRoomInfo;
import com.zego.zegoliveroom.entity.ZegoRoomMessage;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;
import com.zego.zegoliveroom.entity.ZegoUser;
import com.zego.zegoliveroom.entity.ZegoUserState;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ZegoLiveRoom {

    /** What the app tells the SDK about itself before the first instance is made. */
    public interface SDKContextEx {
        String getSoFullPath();

        String getLogPath();

        String getSubLogFolder();

        Application getAppContext();

        IZegoLogHookCallback getLogHookCallback();

        long getLogFileSize();
    }

    /** Stream update types of IZegoRoomCallback.onStreamUpdated. */
    public static final int STREAM_ADDED = 2001;
    public static final int STREAM_DELETED = 2002;

    private static SDKContextEx sContext;
    private static boolean sTestEnv;
    private static String sUserID;
    private static String sUserName;
    private static int sAudioDeviceMode;
    private static Handler sMain;

    /** All rooms of the process, by room id. Guarded by itself. */
    private static final Map<String, Room> ROOMS = new HashMap<>();

    private static final class Room {
        final String id;
        final String sessionId = UUID.randomUUID().toString();
        final List<ZegoLiveRoom> members = new ArrayList<>();
        final Map<String, ZegoStreamInfo> streams = new LinkedHashMap<>();
        long nextMessageId = 1;

        Room(String id) {
            this.id = id;
        }
    }

    private boolean inited;
    private String userID;
    private String userName;
    private int role;
    private Room room;

    private String publishStreamID;
    private boolean previewing;
    private Object previewView;
    private int previewViewMode;
    private int appOrientation;
    private ZegoAvConfig avConfig = new ZegoAvConfig(2);
    private final Map<String, Object> playViews = new LinkedHashMap<>();
    private final Map<String, Integer> streamVolumes = new HashMap<>();
    private final Map<String, Integer> streamViewModes = new HashMap<>();
    private int playVolume = 100;
    private boolean speaker = true;
    private boolean aec, agc, aecWithHeadset;
    private int noiseSuppressMode;
    private boolean userStateUpdate;
    private volatile boolean paused;

    private IZegoLivePlayerCallback playerCallback;
    private IZegoLivePublisherCallback publisherCallback;
    private IZegoIMCallback imCallback;
    private IZegoRoomCallback roomCallback;
    private volatile IZegoAudioRecordCallback2 recordCallback;
    private volatile ZegoAudioRecordConfig recordConfig;
    private volatile IZegoAudioPrepCallback2 prepCallback;
    private volatile ZegoExtPrepSet prepSet;
    private volatile Thread captureThread;

    public ZegoLiveRoom() {
    }

    public static void setSDKContext(SDKContextEx context) {
        sContext = context;
    }

    public static void setTestEnv(boolean testEnv) {
        sTestEnv = testEnv;
    }

    public static void setUser(String userID, String userName) {
        sUserID = userID;
        sUserName = userName;
    }

    public static void setAudioDeviceMode(int mode) {
        sAudioDeviceMode = mode;
    }

    private static void post(Runnable r) {
        synchronized (ROOMS) {
            if (sMain == null) {
                sMain = new Handler(Looper.getMainLooper());
            }
        }
        sMain.post(r);
    }

    // ---- lifecycle ----

    /** Succeeds (code 0) when an app id and a sign are given and the user is set. */
    public boolean initSDK(long appID, byte[] appSign, final IZegoInitSDKCompletionCallback callback) {
        // The app sign is only checked for being non-empty, and no server is asked, unlike the
        // SDK, which validates the app id and sign against its service before answering onInitSDK.
        final int code;
        if (appID == 0 || appSign == null || appSign.length == 0) {
            code = ZegoError.INIT_INVALID_APP;
        } else if (sUserID == null || sUserID.isEmpty()) {
            code = ZegoError.INIT_NO_USER;
        } else {
            code = 0;
        }
        inited = code == 0;
        userID = sUserID;
        userName = sUserName;
        post(() -> {
            if (callback != null) {
                callback.onInitSDK(code);
            }
        });
        return true;
    }

    public boolean unInitSDK() {
        logoutRoom();
        previewing = false;
        publishStreamID = null;
        inited = false;
        return true;
    }

    // ---- preview and publishing ----

    public boolean setPreviewView(Object view) {
        // The view is only kept; no camera is opened and nothing is drawn into it, unlike the SDK,
        // which renders the local camera preview there.
        previewView = view;
        return true;
    }

    public boolean setPreviewViewMode(int mode) {
        previewViewMode = mode;
        return true;
    }

    public int setAppOrientation(int orientation) {
        appOrientation = orientation;
        return 0;
    }

    public boolean setAVConfig(ZegoAvConfig config) {
        if (config != null) {
            avConfig = config;
        }
        return true;
    }

    public boolean startPreview() {
        if (!inited) {
            return false;
        }
        // onCaptureVideoFirstFrame fires without any camera frame and reports the configured
        // capture size, unlike the SDK, which reports the first frame the camera actually
        // delivers.
        previewing = true;
        final int w = avConfig.getVideoCaptureResolutionWidth();
        final int h = avConfig.getVideoCaptureResolutionHeight();
        post(() -> {
            IZegoLivePublisherCallback cb = publisherCallback;
            if (cb != null && previewing) {
                cb.onCaptureVideoFirstFrame();
                cb.onCaptureVideoSizeChangedTo(w, h);
            }
        });
        updateCapture();
        return true;
    }

    public boolean stopPreview() {
        previewing = false;
        updateCapture();
        return true;
    }

    /** Publishes now when in a room, otherwise as soon as the room is logged in. */
    public boolean startPublishing(String streamID, String title, int flag) {
        if (!inited || streamID == null) {
            return false;
        }
        publishStreamID = streamID;
        if (room != null) {
            publishInRoom();
        }
        return true;
    }

    public boolean stopPublishing() {
        String streamID = publishStreamID;
        publishStreamID = null;
        Room r = room;
        if (streamID != null && r != null) {
            ZegoStreamInfo info;
            synchronized (ROOMS) {
                info = r.streams.remove(streamID);
            }
            if (info != null) {
                notifyStreams(r, STREAM_DELETED, info);
            }
        }
        updateCapture();
        return true;
    }

    private void publishInRoom() {
        final Room r = room;
        final String streamID = publishStreamID;
        ZegoStreamInfo info = new ZegoStreamInfo();
        info.streamID = streamID;
        info.userID = userID;
        info.userName = userName;
        info.extraInfo = "";
        synchronized (ROOMS) {
            info.streamNID = r.streams.size();
            r.streams.put(streamID, info);
        }
        final HashMap<String, Object> streamInfo = new HashMap<>();
        streamInfo.put("streamID", streamID);
        streamInfo.put("roomID", r.id);
        post(() -> {
            IZegoLivePublisherCallback cb = publisherCallback;
            if (cb != null) {
                cb.onPublishStateUpdate(0, streamID, streamInfo);
                cb.onCaptureAudioFirstFrame();
            }
        });
        notifyStreams(r, STREAM_ADDED, info);
        updateCapture();
    }

    /** Tells the other members of the room that a stream came or went; players waiting for it play. */
    private void notifyStreams(final Room r, final int type, final ZegoStreamInfo info) {
        for (final ZegoLiveRoom other : membersOf(r)) {
            if (other == this) {
                continue;
            }
            post(() -> {
                IZegoRoomCallback cb = other.roomCallback;
                if (cb != null) {
                    cb.onStreamUpdated(type, new ZegoStreamInfo[]{info}, r.id);
                }
            });
            if (type == STREAM_ADDED && other.playViews.containsKey(info.streamID)) {
                other.playPublished(info.streamID);
            } else if (type == STREAM_DELETED && other.playViews.containsKey(info.streamID)) {
                post(() -> {
                    IZegoLivePlayerCallback cb = other.playerCallback;
                    if (cb != null) {
                        cb.onPlayStateUpdate(ZegoError.STREAM_NOT_EXIST, info.streamID);
                    }
                });
            }
        }
    }

    // ---- room and messages ----

    /** Enters the room as the user set by setUser before initSDK; role 1 anchor, 2 audience. */
    public boolean loginRoom(final String roomID, int role, final IZegoLoginCompletionCallback callback) {
        if (!inited || roomID == null) {
            final int code = inited ? ZegoError.ROOM_INVALID : ZegoError.NOT_INITED;
            post(() -> {
                if (callback != null) {
                    callback.onLoginCompletion(code, new ZegoStreamInfo[0]);
                }
            });
            return false;
        }
        if (room != null) {
            logoutRoom();
        }
        if (userID == null) {
            userID = sUserID;
            userName = sUserName;
        }
        this.role = role;
        final Room r;
        final ZegoStreamInfo[] streams;
        final List<ZegoUserState> others = new ArrayList<>();
        synchronized (ROOMS) {
            Room found = ROOMS.get(roomID);
            if (found == null) {
                found = new Room(roomID);
                ROOMS.put(roomID, found);
            }
            r = found;
            for (ZegoLiveRoom m : r.members) {
                others.add(m.userState(1));
            }
            r.members.add(this);
            streams = r.streams.values().toArray(new ZegoStreamInfo[0]);
        }
        room = r;
        final ZegoRoomInfo roomInfo = new ZegoRoomInfo();
        roomInfo.roomID = r.id;
        roomInfo.roomSessionID = r.sessionId;
        post(() -> {
            if (room != r) {
                return;
            }
            if (callback != null) {
                callback.onLoginCompletion(0, streams);
            }
            IZegoRoomCallback rc = roomCallback;
            if (rc != null) {
                rc.onRoomInfoUpdated(roomInfo, r.id);
            }
            IZegoIMCallback im = imCallback;
            if (im != null && !others.isEmpty()) {
                im.onUserUpdate(others.toArray(new ZegoUserState[0]), 1);
            }
        });
        notifyUser(r, userState(1));
        if (publishStreamID != null) {
            publishInRoom();
        }
        updateCapture();
        return true;
    }

    public boolean logoutRoom() {
        Room r = room;
        if (r == null) {
            return true;
        }
        List<ZegoStreamInfo> mine = new ArrayList<>();
        synchronized (ROOMS) {
            for (ZegoStreamInfo info : new ArrayList<>(r.streams.values())) {
                if (info.streamID.equals(publishStreamID)) {
                    r.streams.remove(info.streamID);
                    mine.add(info);
                }
            }
            r.members.remove(this);
            if (r.members.isEmpty()) {
                ROOMS.remove(r.id);
            }
        }
        room = null;
        for (ZegoStreamInfo info : mine) {
            notifyStreams(r, STREAM_DELETED, info);
        }
        notifyUser(r, userState(2));
        playViews.clear();
        updateCapture();
        return true;
    }

    private ZegoUserState userState(int flag) {
        ZegoUserState state = new ZegoUserState();
        state.userID = userID;
        state.userName = userName;
        state.updateFlag = flag;
        state.roomRole = role;
        return state;
    }

    /** Tells every member of the room the user change and the online count. */
    private void notifyUser(final Room r, final ZegoUserState state) {
        final List<ZegoLiveRoom> members = membersOf(r);
        final int count = members.size();
        for (final ZegoLiveRoom m : members) {
            post(() -> {
                IZegoIMCallback im = m.imCallback;
                if (im == null) {
                    return;
                }
                if (m != ZegoLiveRoom.this) {
                    im.onUserUpdate(new ZegoUserState[]{state}, 2);
                }
                im.onUpdateOnlineCount(r.id, count);
            });
        }
    }

    private static List<ZegoLiveRoom> membersOf(Room r) {
        synchronized (ROOMS) {
            return new ArrayList<>(r.members);
        }
    }

    /** Sends to the other members of the room; false when not in a room. */
    public boolean sendRoomMessage(int type, int category, String content, final IZegoRoomMessageCallback callback) {
        final Room r = room;
        if (r == null || content == null) {
            return false;
        }
        final ZegoRoomMessage msg = new ZegoRoomMessage();
        synchronized (ROOMS) {
            msg.messageID = r.nextMessageId++;
        }
        msg.fromUserID = userID;
        msg.fromUserName = userName;
        msg.content = content;
        msg.messageType = type;
        msg.messageCategory = category;
        msg.roomRole = role;
        for (final ZegoLiveRoom m : membersOf(r)) {
            if (m == this) {
                continue;
            }
            post(() -> {
                IZegoIMCallback im = m.imCallback;
                if (im != null) {
                    im.onRecvRoomMessage(r.id, new ZegoRoomMessage[]{msg});
                }
            });
        }
        post(() -> {
            if (callback != null) {
                callback.onSendRoomMessage(0, r.id, msg.messageID);
            }
        });
        return true;
    }

    /** Sends a command to the listed users of the room. */
    public boolean sendCustomCommand(ZegoUser[] users, final String content, final IZegoCustomCommandCallback callback) {
        final Room r = room;
        if (r == null || users == null || users.length == 0) {
            return false;
        }
        final String fromID = userID;
        final String fromName = userName;
        for (final ZegoLiveRoom m : membersOf(r)) {
            for (ZegoUser u : users) {
                if (u != null && u.userID != null && u.userID.equals(m.userID)) {
                    post(() -> {
                        IZegoRoomCallback rc = m.roomCallback;
                        if (rc != null) {
                            rc.onRecvCustomCommand(fromID, fromName, content, r.id);
                        }
                    });
                    break;
                }
            }
        }
        post(() -> {
            if (callback != null) {
                callback.onSendCustomCommand(0, r.id);
            }
        });
        return true;
    }

    // ---- playback and volume ----

    /** Plays a stream of the room; one not yet published plays once it is. */
    public boolean startPlayingStream(String streamID, Object view) {
        if (!inited || streamID == null || streamID.isEmpty()) {
            return false;
        }
        // The view is only kept as a key of playViews, so no media is received or drawn into it,
        // unlike the SDK, which renders the played stream there.
        playViews.put(streamID, view);
        Room r = room;
        boolean published;
        synchronized (ROOMS) {
            published = r != null && r.streams.containsKey(streamID);
        }
        if (published) {
            playPublished(streamID);
        }
        return true;
    }

    public boolean stopPlayingStream(String streamID) {
        return playViews.remove(streamID) != null;
    }

    private void playPublished(final String streamID) {
        ZegoLiveRoom publisher = null;
        Room r = room;
        if (r != null) {
            for (ZegoLiveRoom m : membersOf(r)) {
                if (streamID.equals(m.publishStreamID)) {
                    publisher = m;
                }
            }
        }
        ZegoAvConfig config = publisher != null ? publisher.avConfig : avConfig;
        final int w = config.getVideoEncodeResolutionWidth();
        final int h = config.getVideoEncodeResolutionHeight();
        post(() -> {
            IZegoLivePlayerCallback cb = playerCallback;
            if (cb == null || !playViews.containsKey(streamID)) {
                return;
            }
            // The size comes from the publisher's encode config, not from decoded video. The
            // quality report is sent once, with fixed zero values, unlike the SDK, which keeps
            // reporting measured quality while the stream plays.
            cb.onPlayStateUpdate(0, streamID);
            cb.onVideoSizeChangedTo(streamID, w, h);
            ZegoPlayStreamQuality quality = new ZegoPlayStreamQuality();
            quality.quality = 0;
            quality.pktLostRate = 0;
            cb.onPlayQualityUpdate(streamID, quality);
        });
    }

    public boolean setViewMode(int mode, String streamID) {
        streamViewModes.put(streamID, mode);
        return true;
    }

    public boolean enableSpeaker(boolean enable) {
        // Speaker and both play volumes are only stored; no remote audio is played, so they change
        // nothing, unlike the SDK, which applies them to playback.
        speaker = enable;
        return true;
    }

    public boolean setPlayVolume(int volume) {
        playVolume = Math.max(0, Math.min(100, volume));
        return true;
    }

    public boolean setPlayVolume(int volume, String streamID) {
        streamVolumes.put(streamID, Math.max(0, Math.min(100, volume)));
        return true;
    }

    // ---- audio processing ----

    public void setRoomConfig(boolean audienceCreateRoom, boolean userStateUpdate) {
        // audienceCreateRoom is ignored. User updates are sent whatever userStateUpdate holds,
        // unlike the SDK, which delivers onUserUpdate only when it is set to true.
        this.userStateUpdate = userStateUpdate;
    }

    public boolean enableAEC(boolean enable) {
        // AEC, AGC, noise suppression and the headset setting are only stored; captured audio is
        // passed on without that processing, unlike the SDK, which applies it.
        aec = enable;
        return true;
    }

    public boolean enableAGC(boolean enable) {
        agc = enable;
        return true;
    }

    public boolean setNoiseSuppressMode(int mode) {
        noiseSuppressMode = mode;
        return true;
    }

    public boolean enableAECWhenHeadsetDetected(boolean enable) {
        aecWithHeadset = enable;
        return true;
    }

    /** Turns on the recorded-audio callback in the given format (null turns it off). */
    public boolean enableSelectedAudioRecord(ZegoAudioRecordConfig config) {
        recordConfig = config;
        updateCapture();
        return true;
    }

    // ---- callback setters ----

    public boolean setZegoAudioRecordCallback(IZegoAudioRecordCallback2 callback) {
        recordCallback = callback;
        updateCapture();
        return true;
    }

    public boolean setZegoLivePlayerCallback(IZegoLivePlayerCallback callback) {
        playerCallback = callback;
        return true;
    }

    public boolean setZegoLivePublisherCallback(IZegoLivePublisherCallback callback) {
        publisherCallback = callback;
        return true;
    }

    public boolean setZegoIMCallback(IZegoIMCallback callback) {
        imCallback = callback;
        return true;
    }

    public boolean setZegoRoomCallback(IZegoRoomCallback callback) {
        roomCallback = callback;
        return true;
    }

    public void setAudioPrepCallback(IZegoAudioPrepCallback2 callback, ZegoExtPrepSet set) {
        prepCallback = callback;
        prepSet = set;
        updateCapture();
    }

    // ---- modules (12: audio capture and playback, paused during a phone call) ----

    public void pauseModule(int module) {
        // The module argument is ignored, so any call mutes the capture callbacks, unlike the SDK,
        // which pauses only the given module; the recorder keeps reading meanwhile.
        paused = true;
    }

    public void resumeModule(int module) {
        paused = false;
    }

    // ---- audio capture ----

    /** The microphone runs while in a room with someone to take its audio. */
    private synchronized void updateCapture() {
        boolean want = inited && room != null
                && (prepCallback != null || (recordCallback != null && recordConfig != null)
                || publishStreamID != null);
        if (want && captureThread == null) {
            captureThread = new Thread(this::captureLoop, "zego-capture");
            captureThread.setDaemon(true);
            captureThread.start();
        } else if (!want && captureThread != null) {
            captureThread.interrupt();
            captureThread = null;
        }
    }

    private void captureLoop() {
        Thread self = Thread.currentThread();
        ZegoExtPrepSet set = prepSet;
        int sampleRate = set != null && set.sampleRate > 0 ? set.sampleRate : 16000;
        int channels = set != null && set.channel == 2 ? 2 : 1;
        int frameSamples = sampleRate / 50;
        int frameBytes = frameSamples * channels * 2;
        AudioRecord recorder = null;
        try {
            int min = AudioRecord.getMinBufferSize(sampleRate,
                    channels == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
                    channels == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(min, frameBytes * 4));
            recorder.startRecording();
            long start = SystemClock.elapsedRealtime();
            long frames = 0;
            byte[] buf = new byte[frameBytes];
            while (captureThread == self && !self.isInterrupted()) {
                int n = recorder.read(buf, 0, frameBytes);
                if (n < 0) {
                    break;
                }
                frames++;
                // keep real time even when the source answers at once
                long due = start + frames * 20;
                long wait = due - SystemClock.elapsedRealtime();
                if (wait > 0) {
                    Thread.sleep(wait);
                }
                if (n == 0 || paused) {
                    continue;
                }
                byte[] data = new byte[n];
                System.arraycopy(buf, 0, data, 0, n);
                ZegoSoundLevelMonitor.getInstance().onCaptured(data, n);
                IZegoAudioPrepCallback2 prep = prepCallback;
                if (prep != null) {
                    ZegoAudioFrame frame = new ZegoAudioFrame();
                    frame.frameType = 0;
                    frame.sampleRate = sampleRate;
                    frame.channels = channels;
                    frame.bytesPerSample = 2;
                    frame.samples = n / (2 * channels);
                    frame.bufLen = n;
                    frame.timeStamp = frames * 20.0;
                    frame.buffer = ByteBuffer.wrap(data);
                    prep.onAudioPrep(frame);
                }
                IZegoAudioRecordCallback2 rec = recordCallback;
                ZegoAudioRecordConfig config = recordConfig;
                if (rec != null && config != null) {
                    // config.mask is passed on but chooses nothing: the data is always the
                    // microphone capture, unlike the SDK, where the mask selects captured, played
                    // or mixed audio.
                    rec.onAudioRecordCallback(data, sampleRate, channels, 16, config.mask);
                }
            }
        } catch (InterruptedException ignore) {
        } catch (Throwable t) {
            android.util.Log.w("ZegoLiveRoom", "audio capture stopped: " + t);
        } finally {
            if (recorder != null) {
                try {
                    recorder.stop();
                } catch (Throwable ignore) {
                }
                recorder.release();
            }
        }
    }
}
