/*
 * Abstract fragment base that tracks whether it has been destroyed, posts runnables to a Handler
 * shared by all instances, and helps show or hide the soft keyboard and look up views. The
 * destroyed flag is cleared in onActivityCreated and set in onDestroy. Posted work is wrapped so
 * it runs only if the fragment is still added when the message is handled.
 */
package com.quavovo.framework.app.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.quavovo.framework.app.BaseAppCompatActivity;
import com.quavovo.framework.logger.L;

public abstract class TFragment extends Fragment {
    private boolean destroyed;
    /**
     * Created with the no-argument constructor when the class is first loaded, so it uses that
     * thread's Looper, and every TFragment instance posts to this one queue.
     */
    private static final Handler handler = new Handler();
    private int containerId;

    protected final boolean isDestroyed() {
        return destroyed;
    }

    public int getContainerId() {
        return containerId;
    }

    public void setContainerId(int containerId) {
        this.containerId = containerId;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        L.i(getClass().getSimpleName(), " onActivityCreated");
        // Reset here so a fragment whose activity is recreated reports itself as not destroyed
        // again.
        destroyed = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        L.i(getClass().getSimpleName(), " onDestroy");
        destroyed = true;
    }

    protected final Handler getHandler() {
        return handler;
    }

    /**
     * isAdded is checked when the message runs, not when it is posted, so work queued before
     * removal is skipped; queued messages are not removed on destroy.
     */
    protected final void postRunnable(final Runnable runnable) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }
                runnable.run();
            }
        });
    }

    /**
     * Same check as postRunnable, applied after the delay in milliseconds has passed.
     */
    protected final void postDelayed(final Runnable runnable, long delay) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }
                runnable.run();
            }
        }, delay);
    }

    protected void showKeyboard(boolean isShow) {

        Activity activity = getActivity();

        if (activity == null) {
            return;
        }

        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (inputMethodManager == null) {
            return;
        }

        if (isShow) {
            // With nothing focused, there is no view to target, so the keyboard is force-toggled;
            // otherwise it is shown for the focused view.
            if (activity.getCurrentFocus() == null) {
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            } else {
                inputMethodManager.showSoftInput(activity.getCurrentFocus(), 0);
            }

        } else {
            // Hiding needs a window token, so nothing happens when no view has focus.
            if (activity.getCurrentFocus() != null) {
                inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }

    }

    /**
     * Uses the given view's window token, so this works even when the focused view is elsewhere.
     */
    protected void hideKeyboard(View v) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Unchecked cast to whatever type the caller expects; getView is null before onCreateView and
     * after onDestroyView, so this may be called only while the view exists.
     */
    protected <T extends View> T findView(int resId) {
        return (T)getView().findViewById(resId);
    }

    protected void setToolBar(int leftResId, int titileResId, int rightResId) {

        if (getActivity() == null) {
            return;
        }

        boolean isB = getActivity() instanceof BaseAppCompatActivity;

    }

    protected void setTitle(int titileResId) {

    }

}
