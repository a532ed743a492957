/*
 * Builds property animators that pop a view in or out by animating alpha and both scale axes
 * together between 0 and 1. popup makes the view visible first, while popout sets it GONE when its
 * animation ends and then forwards the end callback to an optional listener. Both return the
 * animator unstarted, so callers must call start.
 */
package com.quavovo.framework.tips;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.OvershootInterpolator;

class AnimationUtils {

    static ObjectAnimator popup(View view, long duration) {
        // Alpha is zeroed before the view is made visible so it does not appear at full opacity
        // before the animator applies its first value.
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        final ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("alpha", 0.f, 1.f),
                PropertyValuesHolder.ofFloat("scaleX", 0.f, 1.f),
                PropertyValuesHolder.ofFloat("scaleY", 0.f, 1.f));
        anim.setDuration(duration);
        anim.setInterpolator(new OvershootInterpolator());
        return anim;
    }

    static ObjectAnimator popout(final View view, long duration, final AnimatorListenerAdapter listener) {
        final ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("alpha", 1.f, 0.f),
                PropertyValuesHolder.ofFloat("scaleX", 1.f, 0.f),
                PropertyValuesHolder.ofFloat("scaleY", 1.f, 0.f));
        anim.setDuration(duration);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                view.setVisibility(View.GONE);
                if (listener != null) {
                    listener.onAnimationEnd(animation);
                }
            }
        });
        anim.setInterpolator(new AnticipateOvershootInterpolator());
        return anim;
    }
}
