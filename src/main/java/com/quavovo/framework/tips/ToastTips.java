/*
 * Shows a message in a tip bar from the activity's layout and hides it after a delay. Each show
 * sets the text, reveals the bar with a pop-in animation or directly, cancels any pending close
 * and posts closeTask on the text view, which later pops the bar out or hides it and clears the
 * text. Without the bar or its text view, String messages fall back to a system Toast and
 * resource-id messages are dropped. After dispose, show calls take that fallback and a pending
 * closeTask does nothing.
 */
package com.quavovo.framework.tips;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;
import android.widget.Toast;

import com.cytetor.core.R;
import com.quavovo.framework.Lite;
import com.quavovo.framework.disposable.Disposable;

public class ToastTips implements Disposable {

    private static final int DEFAULT_ANIM_DURATION = 400;
    private ViewGroup mView;
    private TextView tv_tips;

    /**
     * Delay in milliseconds before closeTask runs; every show uses it unless the timeout argument
     * is 1.
     */
    private int timeout = 2000;
    private int mAnimationDuration = DEFAULT_ANIM_DURATION;
    private boolean animation = Boolean.TRUE;

    public static ToastTips builder(Activity activity) {
        final ToastTips toastTips = new ToastTips();
        toastTips.create(activity);
        return toastTips;
    }

    @Override
    public void dispose() {
        // Every method checks these for null, so later calls do nothing or take the Toast
        // fallback.
        mView = null;
        tv_tips = null;
    }

    public void create(Activity activity) {
        mView = activity.findViewById(R.id.tip_view_bar);
        if (mView != null) {
            tv_tips = mView.findViewById(R.id.tv_tips);
        }
    }

    public void showTips(int resId) {
        showTipsTimeOut(resId, timeout);
    }

    public void showTips(String msg) {
        showTipsTimeOut(msg, timeout);
    }

    public void showTipsTimeOut(int resId, int timeout) {
        if (mView != null && tv_tips != null) {
            tv_tips.setText(resId);
            if (animation) {
                popup(mView, mAnimationDuration).start();
            } else {
                mView.setVisibility(View.VISIBLE);
            }
            // Cancelling the earlier close before posting a new one makes a repeated show restart
            // the delay instead of closing on the first call's schedule.
            tv_tips.removeCallbacks(closeTask);
            // 1 selects the long duration; any other value uses the default timeout
            int delay = this.timeout;
            // For example, showTipsTimeOut(id, 5000) still waits this.timeout, 2000 ms by default,
            // while showTipsTimeOut(id, 1) waits 3500 ms.
            if (timeout == 1) {
                delay = 3500;
            }
            tv_tips.postDelayed(closeTask, delay);
        }
    }

    public void showTipsTimeOut(String msg, int timeout) {
        if (mView != null) {
            if (tv_tips != null) {
                tv_tips.setText(msg);
                if (animation) {
                    popup(mView, mAnimationDuration).start();
                } else {
                    mView.setVisibility(View.VISIBLE);
                }
                tv_tips.removeCallbacks(closeTask);
                // 1 selects the long duration; any other value uses the default timeout
                int delay = this.timeout;
                if (timeout == 1) {
                    delay = 3500;
                }
                tv_tips.postDelayed(closeTask, delay);
            } else {
                Toast.makeText(mView.getContext(), msg, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(Lite.getContext(), msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Hides the bar instantly without animation and also cancels the pending closeTask so it will
     * not run afterwards.
     */
    public void closeTips() {
        if (tv_tips != null && mView != null) {
            mView.setVisibility(View.GONE);
            tv_tips.setText("");
            tv_tips.removeCallbacks(closeTask);
        }
    }

    /**
     * Unlike closeTips, it leaves any posted closeTask in place, which still runs after its delay
     * and, with animation on, pops the already hidden bar out.
     */
    public void clearTips() {
        if (tv_tips != null && mView != null) {
            mView.setVisibility(View.GONE);
            tv_tips.setText("");
        }
    }

    /**
     * Rechecks both views because dispose may have cleared them before this posted task runs.
     */
    final Runnable closeTask = new Runnable() {
        @Override
        public void run() {
            if (tv_tips != null && mView != null) {
                if (animation) {
                    final AnimatorListenerAdapter object = new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                        }
                    };
                    popout(mView, mAnimationDuration, object).start();
                } else {
                    mView.setVisibility(View.GONE);
                    tv_tips.setText("");
                }
            }
        }
    };

    static ObjectAnimator popup(View view, long duration) {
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

    /**
     * Unlike AnimationUtils.popout, this instance method also clears tv_tips when the animation
     * ends, so the text disappears only after the bar has faded out.
     */
    ObjectAnimator popout(final View view, long duration, final AnimatorListenerAdapter listener) {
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
                if (ToastTips.this.tv_tips != null) {
                    ToastTips.this.tv_tips.setText("");
                }
                if (listener != null) {
                    listener.onAnimationEnd(animation);
                }
            }
        });
        anim.setInterpolator(new AnticipateOvershootInterpolator());
        return anim;
    }

    public boolean isAnimation() {
        return animation;
    }

    /**
     * Affects only later show and close steps; an animator already running finishes.
     */
    public void setAnimation(boolean animation) {
        this.animation = animation;
    }
}
