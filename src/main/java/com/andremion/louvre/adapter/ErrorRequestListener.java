/*
 * Logs each failed Glide image load at info level, with the requested model and the exception
 * text, and otherwise leaves Glide's normal success and failure handling unchanged.
 */
package com.andremion.louvre.adapter;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.util.StringCompat;

public class ErrorRequestListener implements RequestListener {
    private String TAG = "ErrorRequestListener";

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
        String message = StringCompat.string(model, " ", StringCompat.exceptionString(e));
        L.i(TAG, "GlideError-->", message);
        // Returning false lets Glide still run its own failure handling, such as showing the
        // request's error drawable on the target.
        return false;
    }

    @Override
    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean
            isFirstResource) {
        // Returning false lets Glide deliver the loaded resource to the target as usual.
        return false;
    }
}
