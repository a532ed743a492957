/*
 * Provides the base class for live-room panels, plus a process-wide registry that fans lifecycle
 * calls out to every live panel. Each constructor adds the panel to the static CREATE_LIST, and
 * onDestroy removes it. The static call* and accept* methods walk a copy of that list, so panels
 * can leave the list during the walk. The expected order is createViews, then acceptViews and
 * acceptLives, and finally callDestroy. callDestroy also drops each panel's module, data and root
 * view, after which getData throws.
 */
package com.cytetor.live.panel;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.cytetor.live.module.Data;
import com.quavovo.framework.Lite;
import com.quavovo.framework.app.clean.DestroyException;
import com.quavovo.framework.logger.L;

import java.util.ArrayList;
import java.util.List;

public abstract class Panel {

    /**
     * Shared by every panel in the process; a panel whose onDestroy is never called stays in this
     * list and keeps receiving broadcasts.
     */
    private static List<Panel> CREATE_LIST = new ArrayList<Panel>();
    private com.cytetor.live.module.Module module;
    private Data data;
    private View rootView;
    private boolean destroy = false;

    /**
     * 创建View
     */
    public abstract void createView();

    /**
     * 显示View
     */
    public abstract void acceptView();

    /**
     * 数据接收
     */
    public abstract void acceptLive();

    public void leaveChannel() {

    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {

    }

    public void onNetworkStatus() {

    }

    public void onResume() {

    }

    public void onPause() {

    }

    public void onStop() {

    }

    public Panel(Data data, com.cytetor.live.module.Module module, View rootView) {
        this.data = data;
        this.module = module;
        this.rootView = rootView;
        // Registration happens in the base constructor, so the panel is listed before the subclass
        // constructor body has run.
        CREATE_LIST.add(this);
        L.i("Panel", "create ", getClass().getSimpleName());
    }

    /**
     * Called by callDestroy after onDestroy; afterwards getActivity and getIntent return null,
     * getData throws, and findView fails on the null root view.
     */
    protected void onTopDestroy() {
        module = null;
        rootView = null;
        data = null;
    }

    public Activity getActivity() {
        return module != null ? module.activity : null;
    }

    protected Intent getIntent() {
        if (getModule() != null && getModule().activity != null) {
            return getModule().activity.getIntent();
        }
        return null;
    }

    public void post(Runnable run) {
        // Falls back to a new thread for each call when Lite.task is null, so callers cannot count
        // on the runnable running on any particular thread.
        if (Lite.task != null) {
            Lite.task.post(run);
        } else {
            new Thread(run).start();
        }
    }

    public void showToast(String msg, int longDelay) {
        // A longDelay of 1 becomes 3000 and 0 becomes 2000; any other value is passed through as
        // given; nothing is shown when the module or its activity is gone.
        if (module != null && module.activity != null) {
            if (longDelay == 1) {
                longDelay = 3000;
            } else if (longDelay == 0) {
                longDelay = 2000;
            }
            module.activity.showToast(msg, longDelay);
        }
    }

    public void showToast(int id, int longDelay) {
        if (module != null && module.activity != null) {
            if (longDelay == 1) {
                longDelay = 3000;
            } else if (longDelay == 0) {
                longDelay = 2000;
            }
            module.activity.showToast(id, longDelay);
        }
    }

    /**
     * Unlike post, this has no fallback and dereferences Lite.task directly.
     */
    public void uiTask(Runnable r) {
        Lite.task.ui(r);
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * The generic result is an unchecked cast, so asking for the wrong view type fails with
     * ClassCastException at the caller's assignment; findViewById below does the same lookup.
     */
    protected <T extends View> T findView(int viewId) {
        return (T) rootView.findViewById(viewId);
    }

    protected <T extends View> T findViewById(int viewId) {
        return (T) rootView.findViewById(viewId);
    }

    public final com.cytetor.live.module.Module getModule() {
        return module;
    }

    /**
     * Throws rather than returning null, so after onTopDestroy any code that reads data fails fast
     * with this message.
     */
    public final Data getData() throws NullPointerException {
        if (data == null) {
            throw new NullPointerException("data NULL ");
        }
        return data;
    }

    public boolean isDestroy() {
        return destroy;
    }

    public void onDestroy() throws DestroyException {
        // Subclasses that override this call super, which marks the panel destroyed and removes it
        // from the broadcast list.
        destroy = true;
        CREATE_LIST.remove(this);
    }

    public static final void callOnRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        // Iterates a snapshot so that a panel removing itself from CREATE_LIST during the callback
        // does not break the loop.
        for (final Panel panel : new ArrayList<Panel>(CREATE_LIST)) {
            if (panel != null) {
                panel.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    public static final void callNetworkStatus() {
        for (final Panel panel : new ArrayList<Panel>(CREATE_LIST)) {
            if (panel != null) {
                panel.onNetworkStatus();
            }
        }
    }

    public static final void callDestroy() {
        // Each panel's DestroyException is printed and the loop goes on; onTopDestroy runs for
        // that panel either way.
        for (final Panel panel : new ArrayList<Panel>(CREATE_LIST)) {
            if (panel != null) {
                try {
                    panel.onDestroy();
                } catch (DestroyException e) {
                    e.printStackTrace();
                }
                panel.onTopDestroy();
            }
        }
    }

    public static final void acceptViews() {
        for (final Panel panel : new ArrayList<Panel>(CREATE_LIST)) {
            if (panel != null) {
                panel.acceptView();
            }
        }
    }

    public static final void acceptLives() {
        for (final Panel panel : new ArrayList<Panel>(CREATE_LIST)) {
            if (panel != null) {
                panel.acceptLive();
            }
        }
    }

    public static final void createViews() {
        // An exception in one panel's createView is caught so the remaining panels still build
        // their views; acceptViews and acceptLives have no such guard.
        for (final Panel panel : new ArrayList<Panel>(CREATE_LIST)) {
            if (panel != null) {
                try {
                    panel.createView();
                } catch (Exception e) {
                    L.e("Panel", e);
                }
            }
        }
    }
}
