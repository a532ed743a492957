package drl.arch.hybrid.share;

import com.quavovo.framework.Lite;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets code register listeners and then announce share-finished and pay-finished events to all of
 * them. getInstance creates the single WXClearImpl on first call. Each post method hands delivery
 * to Lite.task and notifies a copy of the listener list. If Lite.task is null, the event is
 * dropped.
 */
public abstract class WXClear {

    private static WXClear instance;

    protected List<ClearListener> clearListenerList = new ArrayList<>();

    public static final WXClear getInstance() {
        if (instance == null) {
            instance = new WXClearImpl();
        }
        return instance;
    }

    private static final class WXClearImpl extends WXClear {

        @Override
        public void postShareClear(final int postCode) {

            if (Lite.task != null) {
                Lite.task.post(new Runnable() {
                    @Override
                    public void run() {
                        // Iterating a snapshot lets listeners add or remove themselves during
                        // delivery without disturbing the loop.
                        List<ClearListener> listeners = new ArrayList<ClearListener>(clearListenerList);
                        // The try wraps the whole loop, so an exception from one listener skips
                        // every listener after it.
                        try {
                            for (ClearListener l : listeners) {
                                l.onShareClear(postCode);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

        }

        @Override
        public void postPayClear(final int postCode) {
            if (Lite.task != null) {
                Lite.task.post(new Runnable() {
                    @Override
                    public void run() {
                        List<ClearListener> listeners = new ArrayList<ClearListener>(clearListenerList);
                        try {
                            for (ClearListener l : listeners) {
                                l.onPayClear(postCode);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        }
    }

    public void addClearListener(ClearListener clearListener) {
        // Duplicates are allowed, and a listener added twice is notified twice; remove takes out
        // one occurrence per call.
        clearListenerList.add(clearListener);
    }

    public void remove(ClearListener clearListener) {
        clearListenerList.remove(clearListener);
    }

    public void clear() {
        clearListenerList.clear();
    }

    public abstract void postShareClear(int posCode);

    public abstract void postPayClear(int postCode);

}
