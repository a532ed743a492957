/*
 * Process-wide store of tips events with change listeners. Each add or remove posts a notification
 * to the registered listeners on the UI thread, and they can then fetch a snapshot through
 * readList. release disposes the single instance so the next getInstance builds a fresh, empty
 * one.
 */
package com.cytetor.live.quick.pad;

import com.cytetor.live.quick.pad.entity.TipsEvent;
import com.quavovo.framework.Lite;
import com.quavovo.framework.disposable.Disposable;

import java.util.ArrayList;
import java.util.List;

public final class TipsEventManager implements Disposable {
    private static TipsEventManager INSTANCE;

    /**
     * Created lazily on the first call; isInit reports whether that has happened without creating
     * it.
     */
    public static TipsEventManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new TipsEventManager();
        }
        return INSTANCE;
    }

    public static boolean isInit() {
        if (INSTANCE == null) {
            return false;
        }
        return true;
    }

    public static void release() {
        if (INSTANCE != null) {
            INSTANCE.dispose();
            INSTANCE = null;
        }
    }

    /**
     * Only stored and returned here; the manager's own methods do not consult it.
     */
    private boolean mSwitch = true;

    private TipsEventManager() {
    }

    public void setSwitch(boolean mSwitch) {
        this.mSwitch = mSwitch;
    }

    public boolean isSwitch() {
        return mSwitch;
    }

    private List<TipsEvent> msgList = new ArrayList<TipsEvent>();
    private List<OnTipsEventListener> onPadMsgChangeListenerList = new ArrayList<OnTipsEventListener>();

    public void addOnPadMsgChangeListener(OnTipsEventListener onPadMsgChangeListener) {
        // Duplicates and null are ignored, so each listener is called at most once per
        // notification.
        if (onPadMsgChangeListenerList.indexOf(onPadMsgChangeListener) == -1) {
            if (onPadMsgChangeListener != null) {
                onPadMsgChangeListenerList.add(onPadMsgChangeListener);
            }
        }
    }

    public void removeOnPadMsgChangeListener(OnTipsEventListener onPadMsgChangeListener) {
        if (onPadMsgChangeListenerList.indexOf(onPadMsgChangeListener) != -1) {
            if (onPadMsgChangeListener != null) {
                onPadMsgChangeListenerList.remove(onPadMsgChangeListener);
            }
        }
    }

    protected void notifyListener() {
        Lite.task.ui(new Runnable() {
            @Override
            public void run() {
                // Iterates over a copy so a listener may add or remove listeners inside
                // onPadMsgChange without breaking the loop.
                ArrayList<OnTipsEventListener> temp = new ArrayList<OnTipsEventListener>(onPadMsgChangeListenerList);
                for (OnTipsEventListener l : temp) {
                    l.onPadMsgChange();
                }
            }
        });
    }

    @Override
    public void dispose() {
        onPadMsgChangeListenerList.clear();// 清理消息接口
        msgList.clear();// 列表清理
    }

    public List<TipsEvent> readList() {
        // Returns a copy, so callers can iterate while messages are added or removed.
        return new ArrayList<TipsEvent>(msgList);
    }

    public void addMessage(TipsEvent msg) {
        msgList.add(msg);
        notifyListener();
    }

    public void addMessages(List<TipsEvent> msgs) {
        // A null or empty list changes nothing and sends no notification.
        if (msgs != null && msgs.size() > 0) {
            msgList.addAll(msgs);
            notifyListener();
        }
    }

    public void removeMessage(TipsEvent msg) {
        msgList.remove(msg);
        // Listeners are notified even when msg was not in the list.
        notifyListener();
    }

    public void clearAllMessage() {
        // Unlike the other mutators, this does not notify listeners.
        msgList.clear();
    }

}
