// Stand-in for StateLayout (com.lufficc.stateLayout; not served): a FrameLayout that shows either
// its own children (the content) or a loading, error or empty view it makes itself.
package com.lufficc.stateLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class StateLayout extends FrameLayout {
    private static final String ERROR_TEXT = "Something went wrong. Tap to retry.";
    private static final String EMPTY_TEXT = "Nothing here yet.";

    private LinearLayout progressView;
    private TextView errorView;
    private TextView emptyView;
    private OnClickListener errorAction;
    private OnClickListener emptyAction;
    private boolean shouldPlayAnim = true;

    public StateLayout(Context context) {
        super(context);
    }

    public StateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StateLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setShouldPlayAnim(boolean shouldPlayAnim) {
        this.shouldPlayAnim = shouldPlayAnim;
    }

    public void setErrorAction(OnClickListener action) {
        errorAction = action;
        if (errorView != null) {
            errorView.setOnClickListener(action);
        }
    }

    public void setEmptyAction(OnClickListener action) {
        emptyAction = action;
        if (emptyView != null) {
            emptyView.setOnClickListener(action);
        }
    }

    public void showContentView() {
        show(null);
    }

    public void showProgressView() {
        if (progressView == null) {
            progressView = new LinearLayout(getContext());
            progressView.setOrientation(LinearLayout.VERTICAL);
            progressView.setGravity(Gravity.CENTER);
            progressView.addView(new ProgressBar(getContext()));
            TextView text = new TextView(getContext());
            text.setText("Loading…");
            text.setGravity(Gravity.CENTER);
            progressView.addView(text);
            addStateView(progressView);
        }
        show(progressView);
    }

    public void showErrorView() {
        showErrorView(null);
    }

    public void showErrorView(String msg) {
        if (errorView == null) {
            errorView = stateText();
            errorView.setOnClickListener(errorAction);
            addStateView(errorView);
        }
        errorView.setText(msg != null ? msg : ERROR_TEXT);
        show(errorView);
    }

    public void showEmptyView() {
        showEmptyView(null);
    }

    public void showEmptyView(String msg) {
        if (emptyView == null) {
            emptyView = stateText();
            emptyView.setOnClickListener(emptyAction);
            addStateView(emptyView);
        }
        emptyView.setText(msg != null ? msg : EMPTY_TEXT);
        show(emptyView);
    }

    private TextView stateText() {
        TextView text = new TextView(getContext());
        text.setGravity(Gravity.CENTER);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        return text;
    }

    private void addStateView(View view) {
        view.setVisibility(GONE);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private boolean isStateView(View v) {
        return v == progressView || v == errorView || v == emptyView;
    }

    /** Shows the given state view (null: the content) and hides the rest. */
    private void show(View state) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean visible = state == null ? !isStateView(child) : child == state;
            int vis = visible ? VISIBLE : GONE;
            if (child.getVisibility() != vis) {
                child.setVisibility(vis);
                if (visible && shouldPlayAnim) {
                    AlphaAnimation fade = new AlphaAnimation(0f, 1f);
                    fade.setDuration(200);
                    child.startAnimation(fade);
                }
            }
        }
    }
}
