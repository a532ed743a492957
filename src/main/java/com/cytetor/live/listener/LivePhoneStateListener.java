/*
 * Registers itself with the system telephony service for call-state events as soon as it is
 * constructed, and stops listening when dispose is called. Both steps fetch the TelephonyManager
 * from the shared Lite context and ignore any exception thrown while registering. Every call-state
 * callback first sets the shared live state to 3. It then logs the new state and tracks whether a
 * call went off-hook.
 */
package com.cytetor.live.listener;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.cytetor.live.state.LiveStateCompat;
import com.quavovo.framework.Lite;
import com.quavovo.framework.disposable.Disposable;
import com.quavovo.framework.logger.L;

public class LivePhoneStateListener extends PhoneStateListener implements Disposable {
    private String TAG = "PhoneStateListener";
    boolean phoneOffhook=false;
    public LivePhoneStateListener(){
        Context context= Lite.getContext();
        TelephonyManager telManager=(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        if(telManager!=null){
            try{
                // Each new instance starts listening here and keeps listening until dispose runs
                // on that same instance.
                telManager.listen(this,PhoneStateListener.LISTEN_CALL_STATE);
            }
            catch (Exception e){

            }
        }
    }


    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        // This runs for every state, including IDLE, before the switch below looks at which state
        // it is.
        LiveStateCompat.setState(3);
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                L.i(TAG, "onCallStateChanged--->CALL_STATE_RINGING", "Number:", incomingNumber);
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                L.i(TAG, "onCallStateChanged--->CALL_STATE_OFFHOOK", "Number:", incomingNumber);
                phoneOffhook=true;
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                L.i(TAG, "onCallStateChanged--->CALL_STATE_IDLE", "Number:", incomingNumber);
                // The flag is cleared only here, so an IDLE that follows a ring the user never
                // answered leaves it false.
                if(phoneOffhook){
                    phoneOffhook=false;
                }
                break;
            default:
                break;
        }
    }
    @Override
    public void dispose() {
        Context context= Lite.getContext();
        TelephonyManager telManager=(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        if(telManager!=null){
            try{
                // LISTEN_NONE unregisters this instance, ending the callbacks that the constructor
                // started.
                telManager.listen(this,PhoneStateListener.LISTEN_NONE);
            }
            catch (Exception e){

            }
        }
    }
}
