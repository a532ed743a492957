/*
 * Pauses a ZegoLiveRoom module when the phone starts ringing and resumes it when the call state
 * returns to idle, logging each change. The mHostHasBeenCalled flag pairs the two, so a resume
 * only follows a ring this listener has seen. After dispose the flag still changes, but the room
 * is no longer touched.
 */
package com.quavovo.ailive.engine.listener;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.quavovo.framework.disposable.Disposable;
import com.quavovo.framework.logger.L;
import com.zego.zegoliveroom.ZegoLiveRoom;

public class ZegoPhoneStateListener extends PhoneStateListener implements Disposable {

    String TAG = "PhoneState";
    private ZegoLiveRoom zegoLiveRoom;
    /**
     * Set on RINGING and cleared on the next IDLE, so an IDLE that arrives with no RINGING before
     * it does not resume the module.
     */
    private boolean mHostHasBeenCalled;

    public ZegoPhoneStateListener(ZegoLiveRoom zegoLiveRoom) {
        this.zegoLiveRoom = zegoLiveRoom;
    }

    @Override
    public void dispose() {
        zegoLiveRoom = null;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);
        // OFFHOOK is not handled. An answered call (ringing, offhook, idle) keeps the module
        // paused until the call ends. An outgoing call (idle, offhook, idle) never pauses it.
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE: {
                if (mHostHasBeenCalled) {
                    mHostHasBeenCalled = false;
                    L.i(TAG, "call state idle");
                    if (null != zegoLiveRoom) {
                        zegoLiveRoom.resumeModule(12);
                    }

                }
                break;
            }
            case TelephonyManager.CALL_STATE_RINGING: {
                L.i(TAG, "call state ringing");
                mHostHasBeenCalled = true;
                if (null != zegoLiveRoom) {
                    zegoLiveRoom.pauseModule(12);
                }
                break;
            }
        }
    }
}
