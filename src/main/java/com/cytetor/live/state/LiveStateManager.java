/*
 * Holds one process-wide instance that forwards integer state codes, such as headset or phone-call
 * changes, to registered listeners. install must run before getInstance returns anything, and
 * destroy disposes the instance and sets it back to null. The listener and state methods are
 * package-private, so only code in this package can register listeners or push states.
 */
package com.cytetor.live.state;

import com.quavovo.framework.disposable.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * Phone或直播过程的状态管理
 */
public final class LiveStateManager implements Disposable {

    public static final int STATE_HEADSET_INSERT = 1;
    public static final int STATE_HEADSET_PULLOUT = 2;
    public static final int STATE_CALL_PHONE = 3;
    /**
     * This value differs from STATE_CALL_PHONE, so listeners can tell a phone call from a
     * Bluetooth headset insert by the value alone.
     */
    public static final int STATE_BLUETOOTH_HEADSET_INSERT = 5;
    public static final int STATE_BLUETOOTH_HEADSET_PULLOUT = 4;


    private static LiveStateManager INSTANCE;

    private List<OnLiveStateListener> observers = new ArrayList<>();

    public static LiveStateManager getInstance(){
        return INSTANCE;
    }

    /**
     * Repeated calls keep the existing instance and its listeners.
     */
    public static void install(){
        if(INSTANCE == null){
            INSTANCE = new LiveStateManager();
        }
    }

    public static void destroy(){
        if(INSTANCE != null){
            INSTANCE.dispose();
        }
        INSTANCE = null;
    }

    private LiveStateManager(){}

    @Override
    public void dispose() {
        if(observers != null){
            observers.clear();
        }
        // After this, addListener and removeListener do nothing, because both check for a null
        // list.
        observers = null;
    }

    void setState(int state){
        notifyAllObservers(state);
    }

    void addListener(OnLiveStateListener listener){
        // The contains check keeps each listener at most once, so adding it twice still gives one
        // callback per state.
        if(observers != null && !observers.contains(listener)){
            observers.add(listener);
        }
    }

    void removeListener(OnLiveStateListener listener){
        if(observers != null){
            observers.remove(listener);
        }
    }

    void notifyAllObservers(int state) {
        // Listeners are called on a copy, so a listener that adds or removes listeners inside its
        // callback does not disturb this loop.
        List<OnLiveStateListener> newls = new ArrayList<>(observers);
        for (OnLiveStateListener onLiveStateListener : newls) {
            onLiveStateListener.onLiveStateChange(state);
        }
    }
}
