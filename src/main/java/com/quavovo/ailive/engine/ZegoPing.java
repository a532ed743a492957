/*
 * Runs a heartbeat that, once startPing is called, sends a JSON ping room message through
 * AiMediaEngine about every 20 seconds while the room is logged in. Each run schedules the next
 * one on the UI thread with Lite.task.uiTime. The chain ends when the engine has been collected or
 * is not initialised, or when dispose clears enable and removes the pending run.
 */
package com.quavovo.ailive.engine;

import com.alibaba.fastjson.JSONObject;
import com.quavovo.framework.Lite;
import com.quavovo.framework.disposable.Disposable;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.util.DataUtil;
import com.quavovo.framework.util.SystemUtil;

import java.lang.ref.WeakReference;

/**
 * 定时心跳，客户端和AI之间发生交互
 */
public class ZegoPing implements Runnable, Disposable {
    /**
     * Weak reference so a pending task does not keep the engine alive.
     */
    private WeakReference<AiMediaEngine> reference;
    /**
     * Only dispose sets this, and nothing sets it back to true, so once it is false run schedules
     * no further pings.
     */
    private boolean enable = true;
    String TAG = "ZegoPing";
    /**
     * 20 * 1000 = 20000 ms between pings after the first one.
     */
    private final long TIME_HEARTBEAT = 20 * 1000;//20S

    public ZegoPing(AiMediaEngine engine) {
        this.reference = new WeakReference<>(engine);
    }

    public void startPing() {
        L.i(TAG, "startPing");
        // First ping is after 1 s, later ones every TIME_HEARTBEAT, all on the UI thread.
        Lite.task.uiTime(1000L, this);
    }

    @Override
    public void run() {
        L.i(TAG, "run++");
        AiMediaEngine engine = reference.get();
        // If the engine is gone or not initialised, no reschedule happens and the heartbeat stops
        // for good.
        if (engine != null && engine.isZegoInited()) {
            if (engine.isLoginRoom()) {
                // The payload carries the lesson number, app info, the current time from
                // DataUtil.makeTime and the device name, so each ping is built fresh.
                JSONObject pingJson = new JSONObject();

                pingJson.put("name", "ping");
                pingJson.put("os", "android");
                pingJson.put("lessonNo", engine.getLessonNo());
                pingJson.put("appAgent", Lite.appConf.getBuildAppInfo());
                pingJson.put("appTime", DataUtil.makeTime());
                pingJson.put("deviceName", SystemUtil.getDeviceName());

                // The ping is skipped while logged out, but rescheduling below still happens.
                engine.sendRoomMessage(1, 2, pingJson.toJSONString());

            } else {
                L.i(TAG, "loginRoom=false");
            }

            // Checked so that a run already in progress during dispose does not schedule again.
            if (enable) {
                Lite.task.uiTime(TIME_HEARTBEAT, this);
            }
        }
    }

    @Override
    public void dispose() {
        L.i(TAG, "dispose");
        enable = false;
        // After dispose, reference is null; a run that still executes would throw on
        // reference.get().
        reference.clear();
        reference = null;
        // Removes a run that is already scheduled but has not started.
        Lite.task.uiRemove(this);
    }
}
