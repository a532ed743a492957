/*
 * Implements AiMediaEngine on the ZegoLiveRoom SDK, covering room login with retry, camera preview
 * and publishing, remote stream playback, room messaging, and audio and side-data callbacks.
 * initEngine creates the SDK engine and calls initSDK, and the onInitSDK callback then sets up
 * audio processing and registers this object for the SDK's callbacks. The login state lives in
 * mLoginRoomed, which only a successful onLoginCompletion sets. Playback requested before login is
 * stored and started once login succeeds. Outgoing room messages are queued on a SendTask, which
 * calls back into onSendRoomMessage for each send and retry. dispose runs the teardown steps in a
 * fixed order.
 */
package com.quavovo.ailive.engine.impl;

import android.app.Service;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.quavovo.ailive.engine.AiMediaEngine;
import com.quavovo.ailive.engine.SendTask;
import com.quavovo.ailive.engine.ZegoMsg;
import com.quavovo.ailive.engine.listener.OnPlayStateListener;
import com.quavovo.ailive.engine.listener.OnZegoRoomUserListener;
import com.quavovo.ailive.engine.listener.ZegoPhoneStateListener;
import com.quavovo.ailive.hybrid.listener.OnAudioFrameListener;
import com.quavovo.ailive.hybrid.listener.OnAudioRecordListener;
import com.quavovo.ailive.hybrid.listener.OnRoomMessageListener;
import com.quavovo.ailive.module.AiData;
import com.quavovo.ailive.module.AiError;
import com.quavovo.ailive.module.AiModule;
import com.quavovo.ailive.task.AudioFrameTask;
import com.quavovo.auth.AccountCompat;
import com.quavovo.bean.account.AccountItem;
import com.quavovo.client.rtm.MediaUid;
import com.quavovo.framework.Lite;
import com.quavovo.framework.env.EnvMode;
import com.quavovo.framework.logger.L;
import com.zego.zegoavkit2.mediaside.ZegoMediaSideInfo;
import com.zego.zegoavkit2.soundlevel.ZegoSoundLevelInfo;
import com.zego.zegoavkit2.soundlevel.ZegoSoundLevelMonitor;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.callback.IZegoCustomCommandCallback;
import com.zego.zegoliveroom.callback.im.IZegoRoomMessageCallback;
import com.zego.zegoliveroom.constants.ZegoAvConfig;
import com.zego.zegoliveroom.entity.ZegoAudioFrame;
import com.zego.zegoliveroom.entity.ZegoAudioRecordConfig;
import com.zego.zegoliveroom.entity.ZegoBigRoomMessage;
import com.zego.zegoliveroom.entity.ZegoExtPrepSet;
import com.zego.zegoliveroom.entity.ZegoPlayStreamQuality;
import com.zego.zegoliveroom.entity.ZegoPublishStreamQuality;
import com.zego.zegoliveroom.entity.ZegoRoomInfo;
import com.zego.zegoliveroom.entity.ZegoRoomMessage;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;
import com.zego.zegoliveroom.entity.ZegoUser;
import com.zego.zegoliveroom.entity.ZegoUserState;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class ZeGoEngineImpl extends AiMediaEngine{
    /**
     * Created in initEngine. Most methods dereference it with no null check, so initEngine must
     * run before any other call.
     */
    private ZegoLiveRoom mSDKEngine;
    /**
     * True only after onLoginCompletion reports errorCode 0, and cleared by logoutRoom or a failed
     * login. It gates immediate playback and enableSendRoomMessage.
     */
    private AtomicBoolean mLoginRoomed = new AtomicBoolean(false);
    /**
     * Installed as the static SDK context in initEngine; disposed and cleared again in dispose.
     */
    private SDKContextExImpl sdkContextEx = null;
    /**
     * Created at most once by buildSendTask and set to null in dispose. While it is null,
     * sendRoomMessage sends directly and failed sends are not re-posted.
     */
    private SendTask mSendTask = null;
    /**
     * Counts login attempts since the last logoutRoom, which bounds automatic relogins. With a
     * limit of 3, attempts raise it to 1, 2 and 3, and after the third failure 3 < 3 is false, so
     * retrying stops.
     */
    private int mLoginRoomCount = 0;
    /**
     * Set by dispose. It is checked before a relogin is posted and again when the posted runnable
     * runs, because dispose can happen in between.
     */
    private boolean mDispose = false;
    private ZegoPhoneStateListener mPhoneStateListener;
    /**
     * Only gates the per-frame log lines in the audio callbacks.
     */
    private boolean ENABLE_DEBUG_AUDIO = false;

    /**
     * The stream to play and its view. startPlayingStream sets them, and onLoginCompletion may
     * replace the ID. setRemoteVolume and onVideoSizeChangedTo also read the ID.
     */
    private String playingStreamID;
    private Object playingStreamView;

    /**
     * Built in onInitSDK; its sample rate and channel count also feed the record config there.
     */
    private ZegoExtPrepSet mZegoExtPrepSet;
    ZegoMediaSideInfo mZegoMediaSideInfo;
    private ZegoSoundLevelMonitor mZegoSoundLevelMonitor;
    /**
     * Set when startCamera publishes, so that stopCamera calls stopPublishing only after a publish
     * was started.
     */
    private boolean mStartPublishing;

    /**
     * Sets the SDK context, environment and user before constructing the engine. initSDK reports
     * back asynchronously through onInitSDK. The phone listener and send task are set up right
     * after the call, whatever the eventual init result.
     */
    @Override
    public void initEngine(AiData data){
        L.i("MediaEngine","initEngine");
        sdkContextEx = new SDKContextExImpl();
        ZegoLiveRoom.setSDKContext(sdkContextEx);
        // Only the test and production modes set the flag; any other mode leaves the SDK default
        // in place.
        if(EnvMode.isEnvTest()){
            ZegoLiveRoom.setTestEnv(true);
            L.i("MediaEngine","setTestEnv=true");
        }else if(EnvMode.isEnvProduction()){
            ZegoLiveRoom.setTestEnv(false);
            L.i("MediaEngine","setTestEnv=false");
        }

        final String userID = MediaUid.mediaUID();
        AccountItem user = AccountCompat.getAccountItem();
        // Falls back to the media UID as the display name when no account is available.
        String name = (user != null)?user.getNickname():userID;
        ZegoLiveRoom.setUser(userID, name);
        ZegoLiveRoom.setAudioDeviceMode(6);
        mSDKEngine = new ZegoLiveRoom();
        // The app ID stays 0 when the value is null or fails to parse. For example, "abc" throws
        // NumberFormatException, which is caught, and 0 is passed to initSDK.
        long zegoAppId = 0L;
        if(data.zogoAppId != null){
            try {
                zegoAppId = Long.parseLong(data.zogoAppId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        byte[] sign = null;
        if(data.zegoAppSign != null){
            sign = data.zegoAppSign;
        }
        mSDKEngine.initSDK(zegoAppId, sign, this);
        // The phone listener is built around mSDKEngine, so it must be created after the engine.
        regisgerPhoneCallingListener();
        buildSendTask();
    }

    /**
     * Creates and starts the queue once, with this object as the listener that performs each send.
     * Exceptions and OutOfMemoryError are swallowed, and if construction fails, mSendTask stays
     * null and sendRoomMessage sends directly.
     */
    private void buildSendTask(){
        L.i("MediaEngine","buildSendTask");
        try {
            if(mSendTask == null){
                mSendTask = new SendTask();
                mSendTask.setOnSendMessageListener(this);
                mSendTask.start();
            }
        } catch (Exception e) {
        } catch (OutOfMemoryError e) {
        }
    }

    /**
     * Subscribes to call-state changes through the application context's TelephonyManager, using a
     * listener that wraps the SDK engine.
     */
    private void regisgerPhoneCallingListener(){
        mPhoneStateListener = new ZegoPhoneStateListener(mSDKEngine);
        TelephonyManager telephonyManager = (TelephonyManager) Lite.getContext().getSystemService(Service.TELEPHONY_SERVICE);
        telephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Stops call-state delivery with LISTEN_NONE, then disposes the listener and drops the
     * reference; dispose calls this.
     */
    private void unregisgerPhoneCallingListener(){
        TelephonyManager telephonyManager = (TelephonyManager) Lite.getContext().getSystemService(Service.TELEPHONY_SERVICE);
        telephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        if(mPhoneStateListener != null){
            mPhoneStateListener.dispose();
        }
        mPhoneStateListener = null;
    }

    /**
     * Sets up the preview view and orientation, optionally starts publishing under getStreamID,
     * then applies the 480x360 capture and encode config and starts the preview. The publisher
     * callback is registered last.
     */
    @Override
    public void startCamera(Object view,boolean publish){
        L.i("MediaEngine","startCamera");
        ZegoAvConfig config = new ZegoAvConfig(5);
        mSDKEngine.setPreviewView(view);
        mSDKEngine.setPreviewViewMode(1);
        // these device brands keep the default orientation
        if("Droidlogic".equalsIgnoreCase(Build.BRAND) || "knc".equalsIgnoreCase(Build.BRAND)){
            mSDKEngine.setAppOrientation(0);
        }else{
            mSDKEngine.setAppOrientation(1);
        }
        // Recording the publish lets stopCamera skip stopPublishing when only a preview was
        // started.
        if(publish){
            String streamID = getStreamID();
            mSDKEngine.startPublishing(streamID,"title", 0);
            mStartPublishing = true;
        }
        config.setVideoEncodeResolution(480, 360);
        config.setVideoCaptureResolution(480, 360);
        mSDKEngine.setAVConfig(config);
        mSDKEngine.startPreview();
        mSDKEngine.setZegoLivePublisherCallback(this);
    }

    /**
     * Null-safe so dispose can call it whether or not the engine was created.
     */
    @Override
    public void stopCamera(){
        L.i("MediaEngine","stopCamera");
        if(mSDKEngine != null){
            if(mStartPublishing){
                mSDKEngine.stopPublishing();
            }
            mSDKEngine.stopPreview();
        }
    }

    @Override
    public boolean isLoginRoom() {
        return mLoginRoomed.get();
    }

    @Override
    public boolean enableSendRoomMessage(){
        return mLoginRoomed.get();
    }

    /**
     * Increments the attempt counter before every call, including relogins. The result arrives in
     * onLoginCompletion, and the login flag is not changed here.
     */
    @Override
    public void loginRoom(){
        L.i("MediaEngine","loginRoom");
        mLoginRoomCount++;
        mSDKEngine.loginRoom(getRoomId(),1,this);
    }

    /**
     * Resets the retry budget and clears the login flag at once, without waiting for any SDK
     * callback.
     */
    @Override
    public void logoutRoom(){
        L.i("MediaEngine","logoutRoom");
        mLoginRoomCount = 0;
        mSDKEngine.logoutRoom();
        mLoginRoomed.set(false);
    }

    /**
     * Called back by SendTask for each queued message. sendCount is raised before each send, and a
     * failure is re-posted either when the call returns false or when the async callback gives a
     * non-zero error, both while sendCount < 5. The first send makes it 1, and a failure on the
     * fifth send finds 5 < 5 false, so a message gets at most five attempts through each path.
     */
    @Override
    public void onSendRoomMessage(final ZegoMsg msg){
        L.i("MediaEngine","onSendRoomMessage->t=",msg.msgType,",c=",msg.msgCategory,",content=",msg.content);
        msg.sendCount++;
        boolean success = mSDKEngine.sendRoomMessage(msg.msgType, msg.msgCategory, msg.content,new IZegoRoomMessageCallback(){
            @Override
            public void onSendRoomMessage(int errorCode, String roomID, long messageID) {
                L.i("MediaEngine","onSendRoomMessage->errorCode=",errorCode,",roomID=",roomID,",messageID=",messageID);
                // mSendTask is read again inside the callback because dispose may have set it to
                // null by the time the result arrives.
                if( errorCode != 0 && msg.sendCount < 5 ){
                    if(mSendTask != null){
                        mSendTask.postMessage(msg);
                    }
                }
            }
        });
        if(!success && msg.sendCount < 5 ){
            if(mSendTask != null){
                mSendTask.postMessage(msg);
            }
        }
        L.i("MediaEngine","onSendRoomMessage-result>",success);
    }

    /**
     * With a send task the message is queued and later sent through onSendRoomMessage with
     * retries. Without one it is sent once, and its result is only logged.
     */
    @Override
    public void sendRoomMessage(int msgType, int msgCategory, String content) {
        L.i("MediaEngine","sendRoomMessage->t=",msgType,",c=",msgCategory,",content=",content);
        if(mSendTask != null){
            mSendTask.postMessage(msgType,msgCategory,content);
        }else{
            boolean ret = mSDKEngine.sendRoomMessage(msgType, msgCategory, content,new IZegoRoomMessageCallback(){
                @Override
                public void onSendRoomMessage(int errorCode, String roomID, long messageID) {
                    L.i("MediaEngine","onSendRoomMessage->errorCode=",errorCode,",roomID=",roomID,",messageID=",messageID);
                }
            });
            L.i("MediaEngine","sendRoomMessage-result->",ret);
        }
    }
    /**
     * Sends the command to the given users only; the result is just logged and nothing is retried.
     */
    @Override
    public void sendCustomCommand(ZegoUser[] userList, String content) {
        L.i("MediaEngine","sendCustomCommand->",Arrays.toString(userList),",content=",content);
        mSDKEngine.sendCustomCommand(userList, content, new IZegoCustomCommandCallback() {
            @Override
            public void onSendCustomCommand(int errorCode, String roomId) {
                L.i("MediaEngine","onSendCustomCommand->code=",errorCode,",roomId=",roomId);
            }
        });
    }

    /**
     * Always stores the stream and view. Playback starts here only when already logged in;
     * otherwise onLoginCompletion starts it with the stored values.
     */
    @Override
    public void startPlayingStream(String streamID, Object view){
        L.i("MediaEngine","startPlayingStream");
        playingStreamID = streamID;
        playingStreamView = view;
        if(mLoginRoomed.get()){
            mSDKEngine.startPlayingStream(streamID,view);
            mSDKEngine.setViewMode(2, streamID);
        }
    }

    /**
     * Passes straight through and returns the SDK's result.
     */
    @Override
    public boolean enableSpeaker(boolean enable){
        L.i("MediaEngine","enableSpeaker->",enable);
        return mSDKEngine.enableSpeaker(enable);
    }

    /**
     * Passes straight through to the SDK's global playback volume and returns its result.
     */
    @Override
    public boolean setPlayVolume(int volume){
        L.i("MediaEngine","setPlayVolume->",volume);
        return mSDKEngine.setPlayVolume(volume);
    }

    /**
     * Applies the volume only to the current playing stream and returns true even when no stream
     * is set.
     */
    @Override
    public boolean setRemoteVolume(int volume){
        L.i("MediaEngine","setRemoteVolume");
        if(!TextUtils.isEmpty(playingStreamID)){
            mSDKEngine.setPlayVolume(volume,playingStreamID);
        }
        return true;
    }

    /**
     * Forwards the error code to AiError first, including 0 on success. On success it sets the
     * flag, plays a stream, posts a type "201" command and starts the heartbeat. On failure it
     * clears the flag and posts a relogin while the attempt count is below COUNT_RELOGIN_ROOM and
     * dispose has not run.
     */
    @Override
    public void onLoginCompletion(int errorCode, ZegoStreamInfo[] ZegoStreamInfos){
        L.i("MediaEngine","onLoginCompletion");
        getAiModule().error.onCallError(errorCode);
        if(errorCode == 0){
            mLoginRoomed.set(true);

            L.i("MediaEngine","onLoginCompletion->login room ok roomId:",getRoomId());

            if(ZegoStreamInfos != null){
                // Each pass overwrites the ID, so the last listed stream wins. For streams [a, b],
                // b is played in the stored view, even if startPlayingStream had asked for another
                // one.
                for (ZegoStreamInfo info: ZegoStreamInfos) {
                    L.i("MediaEngine","onLoginCompletion->Info streamID=",info.streamID,",userID=",info.userID,",userName",info.userName,",streamNID=",info.streamNID);
                    playingStreamID = info.streamID;
                }
            }
            // When the list is null or empty, a stream requested before login is still started
            // here.
            if(!TextUtils.isEmpty(playingStreamID)){
                mSDKEngine.startPlayingStream(playingStreamID,playingStreamView);
                mSDKEngine.setViewMode(2, playingStreamID);
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type","201");
            getAiModule().route.postCallReceiveCommand(jsonObject);
            startHeartbeat();
        }else{
            mLoginRoomed.set(false);
            L.i("MediaEngine","onLoginCompletion->login room error, stateCode : ", errorCode);
            if(!mDispose){
                if (mLoginRoomCount < COUNT_RELOGIN_ROOM) {
                    // The relogin runs on the UI thread and rechecks mDispose, because dispose may
                    // run before it executes.
                    Lite.task.ui(new Runnable() {
                        @Override
                        public void run() {
                            if(!mDispose){
                                loginRoom();
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Tears down in order: the base class, then the dispose flag, logout, audio frames and the
     * phone listener. If the engine exists, it goes on to stop the camera, detach the side-info,
     * sound-level and SDK callbacks, uninitialise the SDK and stop the send task. The static SDK
     * context is cleared last, with exceptions ignored.
     */
    @Override
    public void dispose(){
        super.dispose();
        // Set before logoutRoom so that a later login failure callback cannot schedule a relogin.
        mDispose = true;
        logoutRoom();
        setEnableAudioFrame(false);
        L.i("MediaEngine","dispose");
        unregisgerPhoneCallingListener();
        if(mSDKEngine != null){
            stopCamera();
            if (mZegoMediaSideInfo != null) {
                mZegoMediaSideInfo.setZegoMediaSideCallback(null);
                mZegoMediaSideInfo = null;
            }
            if (mZegoSoundLevelMonitor != null) {
                mZegoSoundLevelMonitor.setCallback(null);
                mZegoSoundLevelMonitor = null;
            }
            mSDKEngine.setZegoIMCallback(null);
            mSDKEngine.setZegoRoomCallback(null);
            mSDKEngine.setZegoLivePublisherCallback(null);
            mSDKEngine.unInitSDK();
            // The listener is detached before quitting so that queued messages are no longer
            // routed back into this engine.
            if(mSendTask != null){
                mSendTask.setOnSendMessageListener(null);
                mSendTask.quit();
                mSendTask = null;
            }
            playingStreamView = null;
        }
        if(sdkContextEx != null){
            sdkContextEx.dispose();
        }
        sdkContextEx = null;

        try {
            ZegoLiveRoom.setSDKContext(null);
        } catch (Exception e) {
        }
    }

    /**
     * Clears any connection error on reconnect; the module is null-checked because this may be
     * called after teardown.
     */
    @Override
    public void onReconnect(int i, String s) {
        L.i("MediaEngine", "onReconnect");
        AiModule ai = getAiModule();
        if (ai != null) {
            ai.error.dismissConnectError();
        }
    }

    /**
     * Only error code 50001010 shows the connection error; any other code is just logged.
     */
    @Override
    public void onTempBroken(int i, String s) {
        L.i("MediaEngine", "onTempBroken->roomID=", s, ",errorCode=", i);
        AiModule ai = getAiModule();
        if (ai == null) {
            return;
        }
        if(i == 50001010){
            ai.error.showConnectError();
        }
    }

    /**
     * On success this marks the SDK inited, enables the audio processing, builds matching prep and
     * record configs, and registers this object for the record, player, IM, room, prep, side-info
     * and sound-level callbacks. It then initialises the audio module. The state code is passed to
     * AiError on both success and failure when the module and its error handler exist.
     */
    @Override
    public void onInitSDK(int stateCode){
        L.i("MediaEngine","onInitSDK->",stateCode);
        if(stateCode == 0){
            setZegoInited(true);
            mSDKEngine.setRoomConfig(true,true);
            //打开AEC(回声消除)
            mSDKEngine.enableAEC(true);
            //打开AGC(自动增益控制)
            mSDKEngine.enableAGC(true);
            mSDKEngine.setNoiseSuppressMode(1);
            mSDKEngine.enableAECWhenHeadsetDetected(true);

            mZegoExtPrepSet = new ZegoExtPrepSet();
            //采样率
            mZegoExtPrepSet.encode = false;
            // The prep tap runs unencoded at 16000 Hz mono.
            mZegoExtPrepSet.sampleRate = 16000;
            mZegoExtPrepSet.channel = 1;
            mZegoExtPrepSet.samples = 0;

            ZegoAudioRecordConfig config = new ZegoAudioRecordConfig();
            // The record config copies rate and channels from the prep set, so both paths deliver
            // 16000 Hz mono.
            config.sampleRate = mZegoExtPrepSet.sampleRate;
            config.channels = mZegoExtPrepSet.channel;
            config.mask = 4;

            mSDKEngine.enableSelectedAudioRecord(config);
            mSDKEngine.setZegoAudioRecordCallback(this);
            mSDKEngine.setZegoLivePlayerCallback(this);
            mSDKEngine.setZegoIMCallback(this);
            mSDKEngine.setZegoRoomCallback(this);
            mSDKEngine.setAudioPrepCallback(this, mZegoExtPrepSet);

            mZegoMediaSideInfo = new ZegoMediaSideInfo();
            mZegoMediaSideInfo.setZegoMediaSideCallback(this);

            mZegoSoundLevelMonitor = ZegoSoundLevelMonitor.getInstance();
            mZegoSoundLevelMonitor.setCallback(this);
            getAiModule().audio.init();
        }else{
            setZegoInited(false);
        }
        if(getAiModule() != null && getAiModule().error != null){
            AiError ae = getAiModule().error;
            if(ae != null){
                ae.onInitSDK(stateCode);
            }
        }
    }

    /**
     * Passes every play state code to the error handler, including successful ones.
     */
    @Override
    public void onPlayStateUpdate(int stateCode, String streamID) {
        L.i("MediaEngine","onPlayStateUpdate stateCode=",stateCode," streamID=",streamID);
        getAiModule().error.onCallError(stateCode);
    }

    /**
     * Only a reported quality level of 3 triggers onPoorNetwork; other levels are just logged.
     */
    @Override
    public void onPlayQualityUpdate(String streamID, ZegoPlayStreamQuality quality) {
        L.i2("MediaEngine","onPlayQualityUpdate->streamID=",streamID,",quality=",quality.quality,",pktLostRate=",quality.pktLostRate);
        AiModule aiModule = getAiModule();
        if(aiModule != null){
            int level = quality.quality;
            if(level == 3){
                aiModule.error.onPoorNetwork();
            }
        }
    }

    /**
     * After a 1000 ms delay on the UI thread, reports remote playback only if the stream still
     * matches playingStreamID when the runnable runs.
     */
    @Override
    public void onVideoSizeChangedTo(String streamID, int width, int height) {
        L.i("MediaEngine","onVideoSizeChangedTo streamID=",streamID,",width=",width,",height=",height);
        Lite.task.uiTime(1000, new Runnable() {
            @Override
            public void run() {
                OnPlayStateListener ls = getOnPlayStateListener();
                if(ls != null && TextUtils.equals(streamID,playingStreamID)){
                    ls.onRemotePlayStateUpdate(false);
                }
            }
        });
    }

    /**
     * Mixed sound levels are ignored; only the capture level in onCaptureSoundLevelUpdate is
     * forwarded.
     */
    @Override
    public void onSoundLevelUpdate(ZegoSoundLevelInfo[] list) {
    }
    /**
     * Forwards the capture level directly on the calling thread, not via the UI thread.
     */
    @Override
    public void onCaptureSoundLevelUpdate(ZegoSoundLevelInfo info){
        L.i2("MediaEngine","onCaptureSoundLevelUpdate");
        OnAudioFrameListener list = getOnAudioFrameListener();
        if(list != null){
            list.onSoundLevel(info);
        }
    }

    /**
     * getIntFrom yields a type: 1001 goes out as side info, 1002 as mix-stream user data, and
     * anything else as the raw payload. For the raw case with dataLength 12 and limit 12, the
     * length is 7 and bytes 5 to 11 are copied. If dataLength is below 5, the length clamps to 0
     * and an empty string is sent.
     */
    @Override
    public void onRecvMediaSideInfo(String streamID, ByteBuffer data, int dataLength) {
        L.i("MediaEngine","onRecvMediaSideInfo streamID=",streamID,",dataLen=",dataLength);
        int type = getIntFrom(data,dataLength);
        OnRoomMessageListener listener = this.getOnRoomMessageListener();
        if(listener != null){
            if (1001 == type) {
                String info = getStringFrom(data,dataLength);
                listener.onRecvMediaSideInfo(streamID, info);
                L.i("MediaEngine","onRecvMediaSideInfo data=",info);
            }else if (1002 == type) {
                String info = getStringFrom(data,dataLength);
                listener.onRecvMixStreamUserData(streamID, info);
                L.i("MediaEngine","onRecvMediaSideInfo data=",info);
            }else{
                // payload follows a 5-byte header
                int length = Math.max(0, Math.min(dataLength, data.limit()) - 5);
                byte[] bytes = new byte[length];
                for (int i = 0; i < length; i++) {
                    // Absolute get(index) reads leave the buffer's position unchanged.
                    bytes[i] = data.get(i + 5);
                }
                // Decodes with the platform default charset.
                String content = new String(bytes);
                listener.onRecvMediaSideInfo(streamID, content);
                L.i("MediaEngine","onRecvMediaSideInfo data=",content);
            }
        }
    }

    /**
     * Big-room messages are only logged and not passed to any listener.
     */
    @Override
    public void onRecvBigRoomMessage(String roomId, ZegoBigRoomMessage[] listMsg) {
        L.i("MediaEngine","onRecvBigRoomMessage->roomId=",roomId);
    }

    /**
     * The listener is captured on the callback thread, and delivery is posted to the UI thread.
     */
    @Override
    public void onRecvRoomMessage(final String roomID, final ZegoRoomMessage[] listMsg) {
        L.i("MediaEngine","onRecvRoomMessage->roomId=",roomID);
        final OnRoomMessageListener call = getOnRoomMessageListener();
        if(call != null){
            Lite.task.ui(new Runnable() {
                @Override
                public void run() {
                    call.onNewMessage(roomID,listMsg);
                }
            });
        }
    }

    @Override
    public void onRoomInfoUpdated(ZegoRoomInfo info, String roomID){
        L.i("MediaEngine","onRoomInfoUpdated->roomId=",info.roomSessionID," roomID=",roomID);
    }

    /**
     * Forwards directly on the callback thread.
     */
    @Override
    public void onUpdateOnlineCount(String roomId, int onlineCount) {
        L.i("MediaEngine","onUpdateOnlineCount->roomId=",roomId," onlineCount=",onlineCount);
        OnZegoRoomUserListener call = this.getOnZegoRoomUserListener();
        if(call != null){
            call.onUpdateOnlineCount(roomId,onlineCount);
        }
    }

    @Override
    public void onInviteJoinLiveRequest(int seq, String fromUserID, String fromUserName, String roomId){
    }

    /**
     * Forwards directly on the callback thread.
     */
    @Override
    public void onUserUpdate(ZegoUserState[] userStateList, int updateType) {
        L.i("MediaEngine","onUserUpdate->updateType=",updateType,",list=",Arrays.toString(userStateList));
        OnZegoRoomUserListener call = this.getOnZegoRoomUserListener();
        if(call != null){
            call.onUserUpdate(userStateList,updateType);
        }
    }

    /**
     * Kick-out and disconnect are only logged; mLoginRoomed is not cleared here.
     */
    @Override
    public void onKickOut(int reason, String roomId, String customReason){
        L.i("MediaEngine","onKickOut");
    }

    @Override
    public void onDisconnect(int errorCode, String roomId){
        L.i("MediaEngine","onDisconnect");
    }

    /**
     * Stream list changes are only logged, so new streams are not picked up for playback.
     */
    @Override
    public void onStreamUpdated(int type, ZegoStreamInfo[] streamList, String roomID){
        L.i("MediaEngine","onStreamUpdated");
    }

    @Override
    public void onStreamExtraInfoUpdated(ZegoStreamInfo[] streamList, String roomID){
        L.i("MediaEngine","onStreamExtraInfoUpdated");
    }

    /**
     * Posted to the UI thread; the room ID is not passed on.
     */
    @Override
    public void onRecvCustomCommand(final String userID, final String userName, final String content, final String roomID){
        L.i("MediaEngine","onRecvCustomCommand");
        final OnRoomMessageListener call = getOnRoomMessageListener();
        if(call != null){
            Lite.task.ui(new Runnable() {
                @Override
                public void run() {
                    call.onNewCommandMessage(userID,userName,content);
                }
            });
        }
    }

    /**
     * Taps each prep frame and always returns the original unchanged. When audio frames are
     * enabled and a frame listener exists, a copy goes to both listeners through AudioFrameTask.
     * When they are disabled, a copy goes to the record listener only. When frames are enabled but
     * no frame listener is set, nothing is posted.
     */
    @Override
    public ZegoAudioFrame onAudioPrep(ZegoAudioFrame frame){
        if(ENABLE_DEBUG_AUDIO){
            L.i2("MediaEngine","onAudioPrep->sampleRate=",frame.sampleRate,",samples=",frame.samples);
        }
        boolean enableAudioFrame = isEnableAudioFrame();
        if(enableAudioFrame){
            OnAudioFrameListener call = getOnAudioFrameListener();
            OnAudioRecordListener rl = getOnAudioRecordListener();
            if(call != null){
                ZegoAudioFrame afm = new ZegoAudioFrame();
                afm.frameType = frame.frameType;
                afm.samples = frame.samples;
                afm.bytesPerSample = frame.bytesPerSample;
                afm.channels = frame.channels;
                afm.sampleRate = frame.sampleRate;
                afm.timeStamp = frame.timeStamp;
                afm.configLen = frame.configLen;
                afm.bufLen = frame.bufLen;
                // duplicate() shares the content but has its own position and limit, so reads
                // through the copy leave the original buffer's position and limit unchanged.
                ByteBuffer buffer = frame.buffer.duplicate();
                afm.buffer = buffer;
                // The bytes are taken on this thread, before the task is posted to the UI thread.
                byte[] bytes = AiMediaEngine.toByte(buffer,frame.bufLen);
                AudioFrameTask task = new AudioFrameTask(call,rl,afm.sampleRate,afm.channels,afm.bytesPerSample,bytes);
                Lite.task.ui(task);
            }
        }else{
            OnAudioRecordListener rl = getOnAudioRecordListener();
            if(rl != null){
                ZegoAudioFrame afm = new ZegoAudioFrame();
                afm.frameType = frame.frameType;
                afm.samples = frame.samples;
                afm.bytesPerSample = frame.bytesPerSample;
                afm.channels = frame.channels;
                afm.sampleRate = frame.sampleRate;
                afm.timeStamp = frame.timeStamp;
                afm.configLen = frame.configLen;
                afm.bufLen = frame.bufLen;
                ByteBuffer buffer = frame.buffer.duplicate();
                afm.buffer = buffer;
                byte[] bytes = AiMediaEngine.toByte(buffer,frame.bufLen);
                // A null frame listener makes the task serve only the record listener.
                AudioFrameTask task = new AudioFrameTask(null,rl,afm.sampleRate,afm.channels,afm.bytesPerSample,bytes);
                Lite.task.ui(task);
            }
        }
        return frame;
    }

    /**
     * After a 1000 ms delay on the UI thread, reports local capture state to the play-state
     * listener.
     */
    @Override
    public void onCaptureVideoSizeChangedTo(int width, int height) {
        L.i("MediaEngine","onCaptureVideoSizeChangedTo->width=",width,",height=",height);
        Lite.task.uiTime(1000, new Runnable() {
            @Override
            public void run() {
                OnPlayStateListener ls = getOnPlayStateListener();
                if(ls != null){
                    ls.onLocalPlayStateUpdate(false);
                }
            }
        });
    }

    /**
     * Publish state and quality are only logged.
     */
    @Override
    public void onPublishStateUpdate(int stateCode, String streamID, HashMap<String, Object> streamInfo) {
        L.i("MediaEngine","onPublishStateUpdate");
    }

    @Override
    public void onPublishQualityUpdate(String streamID, ZegoPublishStreamQuality quality) {
        L.i("MediaEngine","onPublishQualityUpdate");
    }

    @Override
    public void onCaptureVideoFirstFrame() {
        L.i("MediaEngine","onCaptureVideoFirstFrame");
    }

    @Override
    public void onCaptureAudioFirstFrame() {
        L.i("MediaEngine","onCaptureAudioFirstFrame");
    }

    @Override
    public void onNetworkQuality(String s, int i, int i1) {
    }
    @Override
    public void onJoinLiveRequest(int seq, String fromUserID, String fromUserName, String roomId) {
        L.i("MediaEngine","onJoinLiveRequest");
    }


    /**
     * Passes the selected record data to the listener synchronously on the callback thread; the
     * log line is gated by ENABLE_DEBUG_AUDIO.
     */
    @Override
    public void onAudioRecordCallback(byte[] data, int sampleRate, int channel, int bitDepth, int type) {
        if(ENABLE_DEBUG_AUDIO){
            L.i2("MediaEngine","RecordCallback->sampleRate=",sampleRate,",type=",type,",bitDepth=",bitDepth,",channel=",channel,",size=",String.valueOf(data.length));
        }
        OnAudioRecordListener listener = getOnAudioRecordListener();
        if(listener != null){
            listener.onAudioRecordFrame(data,sampleRate,channel,bitDepth);
        }
    }

    /**
     * Ignored; end-join-live commands have no effect.
     */
    @Override
    public void onRecvEndJoinLiveCommand(String s, String s1, String s2) {
    }
}
