/*
 * Builds a row of equal-weight tab views, one per TabEntity, inside an inner LinearLayout and
 * draws a selection line over them. setTabData rebuilds the views through notifyDataSetChanged. A
 * tap or setCurrentTab changes mCurrentTab, recolours titles and swaps icons, then animates
 * mIndicatorPoint from the old span to the new one. dispatchDraw paints whatever mIndicatorPoint
 * holds. onLayout resets it to the current tab's real span whenever no animation runs, so the line
 * follows size changes.
 */
package com.quavovo.framework.tabbar.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.cytetor.core.R;
import com.flyco.tablayout.databinding.LayoutTabBottomBinding;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;

/**
 * Bottom tab strip: one equal-width tab per {@link TabEntity} (icon over title, from
 * layout_tab_bottom), the selected one tinted, with a line over it that slides to the new tab.
 */
public class CommonTabstrip extends FrameLayout {

    private static final long INDICATOR_ANIM_DURATION = 250;

    private final LinearLayout mTabsContainer;
    /**
     * Kept in step with the container's children: child i is the view for entry i, which
     * updateTabSelection relies on.
     */
    private final ArrayList<TabEntity> mTabEntitys = new ArrayList<>();
    private final Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mIndicatorHeight;
    private final int mTextSelectColor;
    private final int mTextUnselectColor;
    /**
     * Left and right pixel edges of the line as drawn now. Null means nothing is drawn until the
     * next layout or tab change.
     */
    private IndicatorPoint mIndicatorPoint = new IndicatorPoint();
    /**
     * Held so that a later switch or a detach can cancel an animation still running.
     */
    private ValueAnimator mIndicatorAnimator;
    private int mCurrentTab;
    private OnTabSelectListener mListener;

    public CommonTabstrip(Context context) {
        this(context, null);
    }

    public CommonTabstrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonTabstrip(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        mTextSelectColor = ContextCompat.getColor(context, R.color.fw_tab_selected);
        mTextUnselectColor = ContextCompat.getColor(context, R.color.fw_tab_unselected);
        mIndicatorPaint.setColor(mTextSelectColor);
        // Two dp in pixels, e.g. 6 px at density 3.0.
        mIndicatorHeight = 2 * getResources().getDisplayMetrics().density;
        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Replaces the tabs; the current tab stays if it still exists, otherwise the first one.
     */
    public void setTabData(ArrayList<TabEntity> tabEntitys) {
        mTabEntitys.clear();
        if (tabEntitys != null) {
            mTabEntitys.addAll(tabEntitys);
        }
        // A shorter list resets the selection to the first tab: current tab 3 with two new tabs
        // gives 0. An empty list also gives 0.
        if (mCurrentTab >= mTabEntitys.size()) {
            mCurrentTab = 0;
        }
        notifyDataSetChanged();
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        mListener = listener;
    }

    /**
     * Selects a tab without calling the listener; an index outside the tabs is ignored.
     */
    public void setCurrentTab(int currentTab) {
        if (currentTab < 0 || currentTab >= mTabEntitys.size()) {
            return;
        }
        int lastTab = mCurrentTab;
        mCurrentTab = currentTab;
        // Colours and icons change at once; only the line is animated, from the span it showed for
        // lastTab.
        updateTabSelection();
        animateIndicator(lastTab);
    }

    private void notifyDataSetChanged() {
        mTabsContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < mTabEntitys.size(); i++) {
            // Not attached here; the view is added below with width 0 and weight 1, so all tabs
            // share the width equally.
            LayoutTabBottomBinding binding = LayoutTabBottomBinding.inflate(inflater, mTabsContainer, false);
            binding.tvTabTitle.setText(mTabEntitys.get(i).getTabTitle());
            binding.rtvMsgTip.setVisibility(View.GONE);
            View tab = binding.getRoot();
            // The binding is stored as the tag so updateTabSelection can reach the tab's views
            // directly.
            tab.setTag(binding);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on another tab selects it and reports onTabSelect. A tap on the
                    // current tab only reports onTabReselect.
                    if (mCurrentTab != position) {
                        setCurrentTab(position);
                        if (mListener != null) {
                            mListener.onTabSelect(position);
                        }
                    } else if (mListener != null) {
                        mListener.onTabReselect(position);
                    }
                }
            });
            mTabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
        }
        updateTabSelection();
        // The old span belongs to views just removed. Until the next layout sets the new one, no
        // line is drawn, and a switch in that time jumps without animating.
        mIndicatorPoint = null;
        invalidate();
    }

    private void updateTabSelection() {
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            LayoutTabBottomBinding binding = (LayoutTabBottomBinding) mTabsContainer.getChildAt(i).getTag();
            TabEntity entity = mTabEntitys.get(i);
            boolean selected = i == mCurrentTab;
            binding.tvTabTitle.setTextColor(selected ? mTextSelectColor : mTextUnselectColor);
            // URL icons are loaded through the entity. Resource icons are set directly, and an id
            // of 0 leaves the current image unchanged.
            if (entity.hasUrlIcon()) {
                if (selected) {
                    entity.loadTabSelectIcon(binding.ivTabIcon);
                } else {
                    entity.loadTabUnSelectIcon(binding.ivTabIcon);
                }
            } else {
                int icon = selected ? entity.getTabSelectedIcon() : entity.getTabUnselectedIcon();
                if (icon != 0) {
                    binding.ivTabIcon.setImageResource(icon);
                }
            }
        }
    }

    /** Span of a tab, or null before layout. */
    private IndicatorPoint tabPoint(int index) {
        View tab = mTabsContainer.getChildAt(index);
        // A width of 0 means the tab has not been laid out yet, so its left and right are not
        // usable.
        if (tab == null || tab.getWidth() == 0) {
            return null;
        }
        IndicatorPoint point = new IndicatorPoint();
        point.left = tab.getLeft();
        point.right = tab.getRight();
        return point;
    }

    private void animateIndicator(int lastTab) {
        // Starts from the span drawn now, which may be mid-animation, so a quick second tap
        // continues from where the line is.
        IndicatorPoint from = mIndicatorPoint != null ? mIndicatorPoint : tabPoint(lastTab);
        IndicatorPoint to = tabPoint(mCurrentTab);
        if (mIndicatorAnimator != null) {
            mIndicatorAnimator.cancel();
        }
        // If either end is missing, as before the first layout, the line jumps instead. A null
        // target draws nothing until onLayout fills it in.
        if (from == null || to == null) {
            mIndicatorPoint = to;
            invalidate();
            return;
        }
        // The evaluator yields IndicatorPoint values between the two spans, read back in the
        // update listener.
        mIndicatorAnimator = ValueAnimator.ofObject(new PointEvaluator(), from, to);
        mIndicatorAnimator.setDuration(INDICATOR_ANIM_DURATION);
        mIndicatorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mIndicatorPoint = (IndicatorPoint) animation.getAnimatedValue();
                invalidate();
            }
        });
        mIndicatorAnimator.start();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Left alone during an animation so a layout pass doesn't snap the line to its end.
        if (mIndicatorAnimator == null || !mIndicatorAnimator.isRunning()) {
            mIndicatorPoint = tabPoint(mCurrentTab);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mIndicatorPoint != null) {
            // A line along the top edge of the selected tab.
            canvas.drawRect(mIndicatorPoint.left, 0, mIndicatorPoint.right, mIndicatorHeight, mIndicatorPaint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops updates that would keep invalidating a detached view.
        if (mIndicatorAnimator != null) {
            mIndicatorAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
