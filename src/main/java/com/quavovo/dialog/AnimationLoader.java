/*
 * Builds the enter and exit animation sets for the colour dialogs. Each set fades and scales the
 * view around its own centre over a shared duration, and CancelDialog plays them in onStart and
 * dismiss.
 */
package com.quavovo.dialog;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

/**
 * In and out animations of the colour dialogs: a short centred zoom with a fade.
 */
public class AnimationLoader {

    /**
     * In milliseconds, and used by both sets, so entry and exit take the same time.
     */
    private static final long DURATION = 200;

    public static AnimationSet getInAnimation(Context context) {
        // true makes the fade and the scale share one interpolator.
        AnimationSet in = new AnimationSet(true);
        in.addAnimation(new AlphaAnimation(0.0f, 1.0f));
        in.addAnimation(new ScaleAnimation(0.6f, 1.0f, 0.6f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
        in.setDuration(DURATION);
        return in;
    }

    public static AnimationSet getOutAnimation(Context context) {
        AnimationSet out = new AnimationSet(true);
        out.addAnimation(new AlphaAnimation(1.0f, 0.0f));
        out.addAnimation(new ScaleAnimation(1.0f, 0.6f, 1.0f, 0.6f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
        out.setDuration(DURATION);
        // Keeps the faded, shrunken end state until the dialog is really dismissed, so the view
        // does not snap back for a frame.
        out.setFillAfter(true);
        return out;
    }
}
