/*
 * Shows a pop-up list of quick phrases inside a given panel view and passes the tapped phrase to
 * the listener held by QuickPanel. The constructor finds the list and close button inside the
 * panel and fills the adapter's backing list once. show and hide scale and fade the panel in or
 * out, setting playAnimator while the animation runs and updating mShow only when it ends. With
 * animation off, they toggle visibility at once. dispose drops the views so later show or hide
 * calls do nothing.
 */
package com.cytetor.live.quick;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Color;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.AdapterView;
import android.widget.ListView;

import com.chat.kit.common.ui.dialog.compat.PhraseCompat;
import com.cytetor.live.R;
import com.quavovo.dialog.adapter.PhraseAdapter;
import com.quavovo.framework.Lite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class QuickPadPanel extends QuickPanel implements AdapterView.OnItemClickListener {
    private PhraseAdapter mPhraseAdapter;
    private ListView listview_phrases;
    /**
     * Set only when a show or hide finishes, so during an animation isShowing still reports the
     * previous state.
     */
    boolean mShow = false;
    /**
     * Backing list handed to PhraseAdapter; onItemClick reads phrases from it by position, so it
     * must stay in the adapter's order.
     */
    private List<String> mdata = new ArrayList<String>();

    private View panel;
    private View closeView;
    private static final int DEFAULT_ANIM_DURATION = 400;
    private boolean animation = true;
    private boolean playAnimator = false;
    /**
     * Duration in milliseconds for both pop-up and pop-out, 400 by default.
     */
    private int mAnimationDuration = DEFAULT_ANIM_DURATION;

    public QuickPadPanel(View panel) {
        this.panel = panel;
        // A null panel leaves every view field and the adapter null, and show and hide then do
        // nothing.
        if (null != this.panel) {
            closeView = this.panel.findViewById(R.id.toobar_phrases_close);
            listview_phrases = (ListView) this.panel.findViewById(R.id.listview_phrases);
            if (closeView != null) {
                closeView.setOnClickListener(listener);
            }

            // Cached phrases are used when present; a null or empty cache falls back to the
            // phrase_list string array from resources.
            List<String> mlist = PhraseCompat.cacheList();
            if (mlist != null && mlist.size() > 0) {
                mdata.clear();
                mdata.addAll(mlist);
            } else {
                List<String> result = Arrays.asList(Lite.getContext().getResources().getStringArray(com.chat.kit.R.array.phrase_list));
                mdata.clear();
                mdata.addAll(result);
            }
            mPhraseAdapter = new PhraseAdapter(Lite.getContext(), mdata);
            mPhraseAdapter.setTextColor(Color.WHITE);
            listview_phrases.setAdapter(mPhraseAdapter);
            listview_phrases.setOnItemClickListener(this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The phrase is passed on before hiding; with no listener set, the tap just closes the
        // panel.
        String text = mdata.get(position);
        if (getOnSelectTextListener() != null) {
            getOnSelectTextListener().onQuickSelectText(text);
        }
        hide();
    }

    public void show() {
        if (null != panel) {
            if (animation) {
                // Raised before starting so isPlayAnimator reports true for the whole animation,
                // and cleared in the end callback together with mShow.
                playAnimator = true;
                popup(panel, mAnimationDuration, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        playAnimator = false;
                        mShow = true;
                    }
                }).start();
            } else {
                panel.setVisibility(View.VISIBLE);
                mShow = true;
            }
        }
    }

    public void hide() {
        if (null != panel) {
            if (animation) {
                playAnimator = true;
                popout(panel, mAnimationDuration, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        playAnimator = false;
                        mShow = false;
                    }
                }).start();
            } else {
                panel.setVisibility(View.GONE);
                mShow = false;
            }
        }
    }

    public boolean isShowing() {
        return mShow;
    }

    @Override
    public void dispose() {
        if (listview_phrases != null) {
            listview_phrases.setOnItemClickListener(null);
        }
        // After this, show and hide see a null panel and return without effect.
        panel = null;
        closeView = null;
        listview_phrases = null;
        listener = null;
    }

    /**
     * Bound to the close button in the constructor; a tap takes the same hide path as choosing a
     * phrase.
     */
    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            hide();
        }

    };


    static ObjectAnimator popup(final View view, long duration, final AnimatorListenerAdapter adapter) {
        // Alpha is zeroed before the view becomes visible so it does not show at full opacity for
        // a frame before the animator starts.
        view.setAlpha(0);
        view.setVisibility(View.VISIBLE);
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 0, 1);
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 0, 1);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 0, 1);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, alpha, scaleX, scaleY);
        animator.setDuration(duration);
        // The overshoot interpolator lets scale pass 1 briefly before settling, which gives a
        // bounce on opening.
        animator.setInterpolator(new OvershootInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The caller's adapter is wrapped so that null is allowed, and only its end
                // callback is forwarded.
                if (null != adapter) {
                    adapter.onAnimationEnd(animation);
                }
            }
        });
        return animator;
    }

    ObjectAnimator popout(final View view, long duration, final AnimatorListenerAdapter adapter) {
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 1, 0);
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1, 0);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1, 0);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, alpha, scaleX, scaleY);
        animator.setDuration(duration);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (null != view) {
                    // Scale and alpha end at 0, and setting GONE afterwards also takes the panel
                    // out of layout and touch handling.
                    view.setVisibility(View.GONE);
                }
                if (null != adapter) {
                    adapter.onAnimationEnd(animation);
                }
            }
        });
        animator.setInterpolator(new AnticipateOvershootInterpolator());
        return animator;
    }

    @Override
    public boolean isPlayAnimator() {
        return playAnimator;
    }
}
