/*
 * Static front for the live-state manager. setState and attach call install before every use, so
 * they never run without a manager. unattach only uses a manager that already exists and does
 * nothing when there is none. Null listeners are ignored throughout.
 */
package com.cytetor.live.state;

/**
 * Public entry to the package-private {@link LiveStateManager}; installs it on first use.
 */
public final class LiveStateCompat {

    private LiveStateCompat() {
    }

    private static LiveStateManager manager() {
        LiveStateManager.install();
        return LiveStateManager.getInstance();
    }

    public static void setState(int state) {
        manager().setState(state);
    }

    public static void attach(OnLiveStateListener listener) {
        if (listener != null) {
            manager().addListener(listener);
        }
    }

    public static void unattach(OnLiveStateListener listener) {
        LiveStateManager m = LiveStateManager.getInstance();
        if (m != null && listener != null) {
            m.removeListener(listener);
        }
    }
}
