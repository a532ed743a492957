/*
 * Shared base for the route manager. It holds the module, the media engine, the voice engine, the
 * sound-level flag, the stars and debug audio listeners and a toast helper that is built lazily,
 * and it sends JSON back to the page through AiLiveApi. The constructor sets up the voice engine
 * with the module's activity, so module must be non-null. dispose releases the toast helper and
 * nulls the engine and module references, which subclass code then checks for null.
 */
package com.quavovo.ailive.route;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.quavovo.ailive.engine.AiMediaEngine;
import com.quavovo.ailive.engine.listener.OnZegoRoomUserListener;
import com.quavovo.ailive.hybrid.api.AiLiveApi;
import com.quavovo.ailive.hybrid.listener.OnAudioFrameListener;
import com.quavovo.ailive.hybrid.listener.OnRoomMessageListener;
import com.quavovo.ailive.hybrid.listener.OnRouterReceiveListener;
import com.quavovo.ailive.hybrid.listener.OnStarsListener;
import com.quavovo.ailive.module.AiModule;
import com.quavovo.ailive.module.RouterState;
import com.quavovo.framework.Lite;
import com.quavovo.framework.tips.ToastTips;

import drl.arch.voice.engine.VoiceEngine;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class RouteManager implements RouterState, OnRouterReceiveListener, OnRoomMessageListener, OnAudioFrameListener, OnZegoRoomUserListener {
    public String TAG = "AiLiveRouter";
    protected AiModule module;
    protected AiMediaEngine zeGoEngine;
    protected VoiceEngine voiceEngine;
    private boolean initRoute = false;
    /**
     * Set and cleared by AiRouteManager on commands "15" and "16", and read by its sound-level
     * callback.
     */
    protected AtomicBoolean enableSoundLevel = new AtomicBoolean(false);
    private OnStarsListener onStarsListener;
    private OnAudioFrameListener debugOnAudioFrameListener;
    private ToastTips mToastTips;

    public RouteManager(AiModule module, AiMediaEngine zeGoEngine) {
        this.module = module;
        this.zeGoEngine = zeGoEngine;

        // The calls run in the order install, getInstance, setActivity, init, so the activity is
        // in place before init.
        VoiceEngine.install();
        voiceEngine = VoiceEngine.getInstance();
        voiceEngine.setActivity(module.activity);
        VoiceEngine.init();
    }

    public void dispose() {
        if (mToastTips != null) {
            mToastTips.clearTips();
            mToastTips.dispose();
        }
        if (voiceEngine != null) {
            voiceEngine = null;
        }
        debugOnAudioFrameListener = null;
        zeGoEngine = null;
        module = null;
    }

    public boolean isInitRoute() {
        return initRoute;
    }

    public void setInitRoute(boolean initRoute) {
        this.initRoute = initRoute;
    }

    public void setOnStarsListener(OnStarsListener onStarsListener) {
        this.onStarsListener = onStarsListener;
    }

    protected OnStarsListener getOnStarsListener() {
        return onStarsListener;
    }

    public OnAudioFrameListener getDebugOnAudioFrameListener() {
        return debugOnAudioFrameListener;
    }

    public void setDebugOnAudioFrameListener(OnAudioFrameListener debugOnAudioFrameListener) {
        this.debugOnAudioFrameListener = debugOnAudioFrameListener;
    }

    /**
     * Both post methods are final, so every subclass reaches the page through the same AiLiveApi
     * calls.
     */
    public final void postCallReceiveMessage(JSONObject dataJson) {
        AiLiveApi.receiveMessage(dataJson);
    }

    public final void postCallReceiveCommand(JSONObject dataJson) {
        AiLiveApi.receiveCommand(dataJson);
    }

    /**
     * Shows nothing when there is no app interface or current activity. The helper is built from
     * the first activity seen and reused for later tips.
     */
    public void showTips(String text) {
        if (Lite.appInterface != null) {
            WeakReference<Activity> currentActivity = Lite.appInterface.getCurrentActivity();
            if (currentActivity != null) {
                Activity activity = currentActivity.get();
                if (activity != null) {
                    if (mToastTips == null) {
                        mToastTips = ToastTips.builder(activity);
                    }
                    mToastTips.showTips(text);
                }
            }
        }
    }
}
