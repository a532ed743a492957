/*
 * Base for panels that draw into an existing container view of the activity rather than a window
 * of their own. A subclass builds its content in onCreate and passes it to setContentView, which
 * replaces whatever the container held. show and dismiss then toggle the container's visibility,
 * with optional animations from getInAnimation and getOutAnimation, where 0 means none. Dismiss
 * empties the container and releases the reference to it.
 */
package com.quavovo.ailive.dialog;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.quavovo.ailive.R;
import com.quavovo.framework.Lite;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.util.StringCompat;

public abstract class DialogPanel {

    private boolean showing = false;

    private ViewGroup panel;

    private String TAG = "DialogPanel";

    /**
     * Hash code and current time in milliseconds joined by an underscore; it is returned by
     * getCreateId and written to the logs to tell instances apart.
     */
    private String cid = StringCompat.string(hashCode(), "_", System.currentTimeMillis());

    public DialogPanel(Activity activity, int panelId) {
        panel = (ViewGroup) activity.findViewById(panelId);
    }

    protected String getCreateId() {
        return cid;
    }

    protected void  setContentView(View view){
        L.i(TAG, "setContentView->ID=", cid);
        // Removing first leaves exactly one child in the container after each call.
        panel.removeAllViews();
        panel.addView(view);
    }

    public abstract void onCreate();

    protected int getInAnimation() {
        return R.anim.push_bottom_in;
    }

    protected int getOutAnimation() {
        return R.anim.push_bottom_out;
    }

    public boolean isShowing() {
        return showing;
    }

    public void show() {
        int animation = getInAnimation();
        if (animation != 0) {
            Animation anim = AnimationUtils.loadAnimation(Lite.getContext(), animation);
            if (panel != null) {
                // The animation starts before the container becomes visible, and a null container
                // skips both steps.
                panel.startAnimation(anim);
                panel.setVisibility(View.VISIBLE);
            }
        } else {
            if (panel.getVisibility() != View.VISIBLE) {
                panel.setVisibility(View.VISIBLE);
            }
        }
        showing = true;
    }

    public void dismiss() {
        // showing turns false at once, while the container may stay visible until the
        // out-animation ends.
        showing = false;
        int animation = getOutAnimation();
        if (animation != 0) {
            Animation anim = AnimationUtils.loadAnimation(Lite.getContext(), animation);
            anim.setAnimationListener(new Animation.AnimationListener() {
                /**
                 * <p>Notifies the start of the animation.</p>
                 *
                 * @param animation The started animation.
                 */
                @Override
                public void onAnimationStart(Animation animation) {

                }

                /**
                 * <p>Notifies the end of the animation. This callback is not invoked
                 * for animations with repeat count set to INFINITE.</p>
                 *
                 * @param animation The animation which reached its end.
                 */
                @Override
                public void onAnimationEnd(Animation animation) {
                    // Hiding, emptying and releasing wait for the animation's end, so the content
                    // stays in place while it slides out.
                    if (panel != null) {
                        panel.setVisibility(View.GONE);
                        panel.removeAllViews();
                        panel = null;
                    }
                }

                /**
                 * <p>Notifies the repetition of the animation.</p>
                 *
                 * @param animation The animation which was repeated.
                 */
                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            if (panel != null) {
                panel.startAnimation(anim);
            }
        } else {
            // With no out-animation the container is hidden, emptied and released at once.
            if (panel != null) {
                panel.setVisibility(View.GONE);
                panel.removeAllViews();
                panel = null;
            }
        }
    }
}
