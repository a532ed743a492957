/*
 * Base presenter that holds the hosting activity from init until destroy and is registered for
 * network status callbacks over the same span. Subclasses use its helpers to find views, read
 * strings and colors, and finish the activity. Each helper dereferences the stored activity, so
 * they only work after init and before destroy.
 */
package com.norbevio.lib_upload_file.presenter;

import android.view.View;

import com.quavovo.framework.app.BaseFragmentActivity;
import com.quavovo.framework.app.clean.DestroyException;
import com.quavovo.framework.app.clean.UserPresenter;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.network.NetworkStatus;

public abstract class FileBasePresenter implements UserPresenter, NetworkStatus.NStatusListener {

    private final String TAG = getClass().getSimpleName();
    private BaseFragmentActivity activity;

    public void init(BaseFragmentActivity activity) {
        L.i(TAG, "init");
        this.activity = activity;

        // The listener is added to the NetworkStatus singleton here and removed in destroy.
        // Skipping destroy leaves this presenter in that singleton's listener list.
        NetworkStatus.getInstance().addNStatusListener(this);
    }

    @Override
    public void destroy() throws DestroyException {
        L.i(TAG, "destroy");
        this.activity = null;

        NetworkStatus.getInstance().removeNStatusListener(this);
    }

    @Override
    public BaseFragmentActivity getActivity() {
        return activity;
    }

    public <T extends View> T findViewById(int id) {
        return activity.findViewById(id);
    }

    public void finishActivity() {
        L.i(TAG, "finishActivity");
        this.activity.finish();
    }

    public String getString(int resId) {
        return activity.getString(resId);
    }

    public int getColor(int colorId) {
        return activity.getColor(colorId);
    }
}
