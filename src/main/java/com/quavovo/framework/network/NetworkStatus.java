/*
 * Process-wide registry that passes a no-argument notification to every registered listener.
 * getInstance creates the single instance on its first call. Listeners are added and removed by
 * reference, updateNStatus calls each one, and clear drops them all.
 */
package com.quavovo.framework.network;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络状态监听器
 */
public class NetworkStatus {

    private static NetworkStatus INSTANCE;

    public static NetworkStatus getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new NetworkStatus();
        }
        return INSTANCE;
    }

    /**
     * Null listeners are ignored on add and remove. The same listener added twice is stored twice
     * and notified twice.
     */
    private List<NStatusListener> nStatusListeners = new ArrayList<NetworkStatus.NStatusListener>();

    private NetworkStatus() {
        super();
    }

    /**
     * 通知网络状态改变回调接口 NStatusListener
     * 
     * @param statusListener
     */
    public void addNStatusListener(NStatusListener statusListener) {
        if (statusListener != null) {
            nStatusListeners.add(statusListener);
        }
    }

    /**
     * 移除网络状态改变回调接口 NStatusListener
     * 
     * @param statusListener
     */
    public void removeNStatusListener(NStatusListener statusListener) {
        if (statusListener != null) {
            nStatusListeners.remove(statusListener);
        }
    }

    /**
     * 更新网络状态
     */
    public void updateNStatus() {
        // Iterating a copy lets a listener add or remove listeners during its callback. Exceptions
        // are swallowed so that one failing listener does not stop the rest.
        List<NStatusListener> listenerList = new ArrayList<NStatusListener>(nStatusListeners);
        for (NStatusListener listener : listenerList) {
            try {
                listener.onNetworkStatus();
            } catch (Exception e) {
            }
        }
    }

    /**
     * 清除网络状态监听集合
     */
    public void clear() {
        nStatusListeners.clear();
    }

    public interface NStatusListener {
        void onNetworkStatus();
    }

}
