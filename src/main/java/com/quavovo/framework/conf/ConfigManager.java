/*
 * Base for the configuration store. It owns the listener list and the lazily created singleton,
 * which is always a ConfigManagerImpl, and it declares the fetch and typed-read operations that
 * the subclass implements. After a sync, the subclass calls notifylistener so that every
 * registered listener learns that values changed.
 */
package com.quavovo.framework.conf;

import com.quavovo.framework.Lite;
import com.quavovo.framework.disposable.Disposable;
import com.quavovo.framework.logger.L;

import java.util.ArrayList;
import java.util.List;

public abstract class ConfigManager implements Disposable {
    protected String TAG = "conf";
    private List<OnConfigChangeListener> configChangeListenerList = new ArrayList<>();

    private static ConfigManager INSTANCE;

    public static ConfigManager getInstance() {
        if(null == INSTANCE) {
            INSTANCE = new ConfigManagerImpl();
        }
        return INSTANCE;
    }

    private static boolean isEnable(int status) {
        return status == 1 ? Boolean.TRUE : Boolean.FALSE;
    }

    /**
     * Null and duplicate listeners are ignored, so each listener is called at most once per
     * notification.
     */
    public final void addOnConfigChangeListener(OnConfigChangeListener listener) {
        if(null != listener && !configChangeListenerList.contains(listener)) {
            configChangeListenerList.add(listener);
        }
    }

    public final void removeOnConfigChangeListener(OnConfigChangeListener listener) {
        if(null != listener && configChangeListenerList.contains(listener)) {
            configChangeListenerList.remove(listener);
        }
    }

    public abstract void startAsyn();

    public abstract boolean enableItem(String itemId, boolean def);

    public abstract String getConfigString(String itemId, String def);

    public abstract String getConfigString(String itemId, String def, boolean split);

    public abstract int getConfigInt(String itemId, int def);
    
    /**
     * With async true, the callbacks are posted through Lite.task.ui; otherwise they run on the
     * calling thread.
     */
    protected final void notifylistener(boolean async) {
        if(async) {
            Lite.task.ui(new Runnable() {
                @Override
                public void run() {
                    notifylistenerImpl();
                }
            });
        }else {
            notifylistenerImpl();
        }
    }

    private final void notifylistenerImpl() {
        L.i(TAG, "notifylistener");
        // Iterating over a copy lets a listener add or remove listeners during its callback
        // without disturbing this loop.
        for(OnConfigChangeListener listener : new ArrayList<OnConfigChangeListener>(configChangeListenerList)) {
            listener.onConfigChange();
        }
    }

    @Override
    public void dispose() {
        configChangeListenerList.clear();
    }
}
