/*
 * Base for presenters bound to one activity. init stores the activity and the shared State and
 * registers for network status changes, and destroy undoes both. In between, it forwards view and
 * intent calls to the activity and relays network changes to Panel on the UI thread. Subclasses
 * supply configuration-change and finish handling.
 */
package com.cytetor.live.presenter;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;

import com.cytetor.live.module.Session;
import com.cytetor.live.module.State;
import com.cytetor.live.module.Views;
import com.cytetor.live.panel.Panel;
import com.quavovo.framework.Lite;
import com.quavovo.framework.app.BaseFragmentActivity;
import com.quavovo.framework.app.clean.DestroyException;
import com.quavovo.framework.app.clean.UserPresenter;
import com.quavovo.framework.network.NetworkStatus;
import com.quavovo.framework.util.sys.ActivityUtil;

public abstract class MediaPresenter implements UserPresenter, Session, Views, NetworkStatus.NStatusListener {

    private BaseFragmentActivity activity;
    private State state;

    /**
     * Must run before any accessor, because getIntent, setContentView and findViewById dereference
     * the activity and would throw before init or after destroy.
     */
    public final void init(BaseFragmentActivity activity, State state) {
        this.activity = activity;
        this.state = state;
        NetworkStatus.getInstance().addNStatusListener(this);
    }

    @Override
    public void destroy() throws DestroyException {
        // Unregistering first stops onNetworkStatus from being called on a presenter whose
        // activity reference has been cleared.
        NetworkStatus.getInstance().removeNStatusListener(this);
        activity = null;
        state = null;
    }

    public State getState() {
        return state;
    }

    public final Intent getIntent() {
        return activity.getIntent();
    }

    @Override
    public final BaseFragmentActivity getActivity() {
        return activity;
    }

    public void setContentView(int layoutResID) {
        getActivity().setContentView(layoutResID);
    }

    public <T extends View> T findViewById(int id) {
        return getActivity().findViewById(id);
    }

    @Override
    public void showToast(int msgId, int duration) {
        if (!ActivityUtil.isDestroyed(activity)) {
            getActivity().showToast(msgId, duration);
        }
    }

    @Override
    public void onNetworkStatus() {
        // When the activity is destroyed the change is dropped; otherwise the panel update is
        // posted to the UI thread through Lite.task.ui.
        if (ActivityUtil.isDestroyed(activity)) {
            return;
        }
        Lite.task.ui(new Runnable() {
            @Override
            public void run() {
                Panel.callNetworkStatus();
            }
        });
    }

    /**
     * Defaults to false, and subclasses can override it.
     */
    public boolean isVideo() {
        return false;
    }

    public abstract void onConfigurationChanged(Configuration newConfig);

    public abstract void onActivityFinish();
}
