/*
 * Abstract base for UserPresenter that keeps the construction-time Activity and answers
 * getActivity and resource, string and text lookups from it. Subclasses still supply the remaining
 * lifecycle, layout and logout methods.
 */
package com.quavovo.framework.app.clean;

import android.app.Activity;
import android.content.res.Resources;

public abstract class AbstractPresenter implements UserPresenter {
    private Activity activity;

    public AbstractPresenter(Activity activity) {
        this.activity = activity;
    }

    protected Resources getResources() {
        return activity.getResources();
    }

    protected String getString(int id) {
        return activity.getString(id);
    }

    protected CharSequence getText(int id) {
        return activity.getText(id);
    }


    /**
     * * 插件获取宿主Activity
     */
    @Override
    public Activity getActivity() {
        return activity;
    }
}
