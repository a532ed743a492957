/*
 * Keeps one process-wide list of event listeners and fans app events out to them. getInstance
 * lazily creates the single EventManagerImpl, and that subclass's postEvent decides when
 * notifyListener runs. Each listener is registered at most once.
 */
package drl.arch.hybrid.event;

import com.alibaba.fastjson.JSONObject;
import com.quavovo.framework.logger.L;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class EventManager {
    protected final String TAG = "EventManager";
    private static EventManager INSTANCE;

    public static final String EVENT_CLEAR_LOAD_TIME = "CLEAR_LOAD_TIME";

    public static EventManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new EventManagerImpl();
        }
        return INSTANCE;
    }

    public EventManager() {
        L.i(TAG, "new EventManager()");
    }

    private List<OnEventListener> onEventListenerList = new ArrayList<>();

    public void addOnEventListener(OnEventListener listener) {
        L.i(TAG, "addOnEventListener");
        // Null and already-registered listeners are ignored, so registering the same listener
        // twice still gives one callback per event.
        if (listener != null && !onEventListenerList.contains(listener)) {
            onEventListenerList.add(listener);
        }
    }

    public void removeOnEventListener(OnEventListener listener) {
        L.i(TAG, "removeOnEventListener");
        if (listener != null) {
            onEventListenerList.remove(listener);
        }
    }

    public abstract void postEvent(final String event, final String callback, final JSONObject paramJSON);

    protected void notifyListener(final String event, final String callback, final JSONObject paramJSON) {
        L.i(TAG, "notifyListener");
        // Iterating a snapshot lets a listener add or remove listeners inside onAppEvent without
        // breaking the loop; such changes apply from the next event.
        List<OnEventListener> copyList = new ArrayList<>(onEventListenerList);
        Iterator iterator = copyList.iterator();
        while (iterator.hasNext()) {
            OnEventListener onEventListener = (OnEventListener) iterator.next();
            onEventListener.onAppEvent(event, callback, paramJSON);
        }
    }
}
