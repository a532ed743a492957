/*
 * Click listener that finishes the held Activity unless ActivityUtil reports it destroyed; dispose
 * drops the Activity reference.
 */
package com.quavovo.framework.app.action;

import android.app.Activity;
import android.view.View;

import com.quavovo.framework.disposable.Disposable;
import com.quavovo.framework.util.sys.ActivityUtil;

public class FinishAction implements View.OnClickListener,Disposable{
    private Activity activity;
    public FinishAction(Activity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Avoids calling finish on an activity that is already torn down.
        if(!ActivityUtil.isDestroyed(activity)){
            activity.finish();
        }
    }

    @Override
    public void dispose() {
        activity = null;
    }
}
