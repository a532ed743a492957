package com.quavovo.framework.tips;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.graphics.Outline;
import android.graphics.Point;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Helps to display, animate and dismiss tooltip views.
 * <p>It remembers unique {@link ToolTip}'s, so even if called multiple times, it won't display the same tooltip if it is already visible.</p>
 * <p>Call the {@link #clear()} method to dismiss the displayed tooltips and clear the internal state of this manager</p>
 * <p>Note: The {@link ToolTip} "id" is taken from {@link View#getId()} of the anchor view, so the anchor views should have unique id's, if there are more then one ToolTip</p>
 */
public class ToolTipsManager {

    private static final String TAG = "ToolTipsManager";
    private static final int DEFAULT_ANIM_DURATION = 400;

    private int mAnimationDuration = DEFAULT_ANIM_DURATION;
    /**
     * Keyed by anchor view id. Each tip view's tag holds the same id, so dismiss(View) can read
     * the tag back and remove the matching entry.
     */
    private Map<Integer, View> mTipsMap = new HashMap<>();

    private TipListener mListener;

    public ToolTipsManager() {
    }

    /**
     * @param listener used to listen to ToolTip events.
     */
    public ToolTipsManager(TipListener listener) {
        mListener = listener;
    }

    /**
     * Creates and displays a tooltip
     *
     * @param toolTip must not be null
     * @return the created tooltip.
     */
    public View show(ToolTip toolTip) {
        // Null only when the anchor or root view is missing. If the anchor id is already mapped,
        // the existing view comes back and its popup animation runs again.
        View toolTipView = create(toolTip);
        if (toolTipView == null) {
            return null;
        }
        AnimationUtils.popup(toolTipView, mAnimationDuration).start();
        return toolTipView;
    }

    /**
     * The view is not added to a parent, not positioned and not recorded in the map, so this
     * manager's find, dismiss and clear never see it. A click dismisses it through tipListener.
     */
    public static View createTipsView(ToolTip toolTip, TipListener tipListener) {
        TextView toolTipView = createTipView(toolTip);
        toolTipView.setVisibility(View.VISIBLE);
        if (UiUtils.isRtl()) {
            // switch sides in RTL
            switchToolTipSidePosition(toolTip);
        }
        ToolTipBackgroundConstructor.setBackground(toolTipView, toolTip);
        // The cast keeps the low 32 bits of the uptime, so the id turns negative once uptime
        // passes about 24.8 days (2^31 ms). Two views created in the same millisecond share an id.
        int id = (int) SystemClock.elapsedRealtime();
        toolTipView.setTag(id);
        toolTipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissTips(v, true, tipListener);
            }
        });

        return toolTipView;
    }

    private View create(ToolTip toolTip) {
        if (toolTip.getAnchorView() == null) {
            Log.e(TAG, "Unable to create a tip, anchor view is null");
            return null;
        }
        if (toolTip.getRootView() == null) {
            Log.e(TAG, "Unable to create a tip, root layout is null");
            return null;
        }
        // Anchors with the same id, including views that have no id (View.NO_ID), share one entry,
        // so only the first of them gets a tip.
        if (mTipsMap.containsKey(toolTip.getAnchorView().getId())) {
            return mTipsMap.get(toolTip.getAnchorView().getId());
        }
        TextView toolTipView = createTipView(toolTip);
        // This changes the caller's ToolTip. It runs before the background and coordinates are
        // built from toolTip, so both use the mirrored side.
        if (UiUtils.isRtl()) {
            // switch sides in RTL
            switchToolTipSidePosition(toolTip);
        }
        ToolTipBackgroundConstructor.setBackground(toolTipView, toolTip);
        toolTip.getRootView().addView(toolTipView);
        // The view is added to the root while still INVISIBLE, then moved with translation rather
        // than layout params.
        moveTipToCorrectPosition(toolTipView, ToolTipCoordinatesFinder.getCoordinates(toolTipView, toolTip));
        toolTipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss(v, true);
            }
        });
        int id = toolTip.getAnchorView().getId();
        toolTipView.setTag(id);
        // The tag and the map key must stay equal, or dismiss(View) removes the wrong entry.
        mTipsMap.put(id, toolTipView);
        return toolTipView;
    }

    private static void moveTipToCorrectPosition(TextView toolTipView, Point coordinates) {
        Coordinates viewCoordinates = new Coordinates(toolTipView);
        // Translation is the target minus the view's current position. Example: target (300, 500),
        // view at (20, 40) gives (280, 460), and in RTL x becomes -280.
        int toolTipX = coordinates.x - viewCoordinates.left;
        int toolTipY = coordinates.y - viewCoordinates.top;

        //mirror x in rtl
        float toolTipMirroredX = (float) (UiUtils.isRtl() ? (-1) * toolTipX : toolTipX);
        toolTipView.setTranslationX(toolTipMirroredX);
        toolTipView.setTranslationY(toolTipY);
    }

    private static TextView createTipView(ToolTip toolTip) {
        TextView toolTipView = new TextView(toolTip.getContext());
        toolTipView.setTextColor(toolTip.getTextColor());
        toolTipView.setTextSize(toolTip.getTextSize());
        //prefer CharSequence over String
        toolTipView.setText(toolTip.getMessage() != null ? toolTip.getMessage() : toolTip.getSpannableMessage());
        // Starts INVISIBLE. isVisible requires VISIBLE, so dismiss returns false until the tip is
        // made visible (createTipsView does this itself).
        toolTipView.setVisibility(View.INVISIBLE);

        /*最多显示两行*/
        toolTipView.setMaxLines(2);
        // Resolves to TextUtils.TruncateAt.END by enum name.
        toolTipView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        toolTipView.setGravity(toolTip.getTextGravity());
        setTipViewElevation(toolTipView, toolTip);
        return toolTipView;
    }

    private static void setTipViewElevation(TextView toolTipView, ToolTip toolTip) {
        // With zero or negative elevation, neither the outline provider nor the elevation is
        // changed.
        if (toolTip.getElevation() > 0) {// hide the shadow on the arrow
            toolTipView.setOutlineProvider(new ViewOutlineProvider() {
                @SuppressLint("NewApi")
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setEmpty();
                }
            });
            toolTipView.setElevation(toolTip.getElevation());
        }
    }

    /**
     * Only left and right placements are swapped. Every other position is left as it is.
     */
    private static void switchToolTipSidePosition(ToolTip toolTip) {
        if (toolTip.positionedLeftTo()) {
            toolTip.setPosition(4);
        } else if (toolTip.positionedRightTo()) {
            toolTip.setPosition(3);
        }
    }

    /**
     * Custom animation duration in ms
     */
    public void setAnimationDuration(int animDuration) {
        mAnimationDuration = animDuration;
    }


    public boolean dismiss(final View view, final boolean byUser) {
        if (view != null && isVisible(view)) {
            // The view must carry an Integer tag. The entry is removed before the fade starts, so
            // find() stops returning the tip while it animates out.
            int id = (int) view.getTag();
            mTipsMap.remove(id);
            animateDismiss(view, byUser);
            return true;
        }
        return false;
    }

    /**
     * Static variant: it touches no manager's map and always uses DEFAULT_ANIM_DURATION.
     */
    public static boolean dismissTips(final View view, final boolean byUser, final TipListener tipListener) {
        if (view != null && isVisible(view)) {
            animateDismissV2(view, byUser, tipListener);
            return true;
        }
        return false;
    }

    /**
     * Dismiss a tooltip view by ToolTip id
     *
     * @param id of the tooltip view
     * @return true the tooltip view was found and dismissed, false otherwise
     */
    public boolean dismiss(Integer id) {
        // Dismissal by id is always reported as not by the user.
        return mTipsMap.containsKey(id) && dismiss(mTipsMap.get(id), false);
    }

    /**
     * Find a tooltip view created by this ToolTipManager
     *
     * @param id of the tooltip view
     * @return the tooltip view or null if not found
     */
    public View find(Integer id) {
        if (mTipsMap.containsKey(id)) return mTipsMap.get(id);
        return null;
    }

    public boolean findAndDismiss(View view) {
        View tip = find(view.getId());
        return tip != null && dismiss(tip, false);
    }

    public void clear() {
        if (!mTipsMap.isEmpty()) { // make sure objects are removed from view
            // iterate over a copy, dismiss removes entries from the map
            for (View tip : new ArrayList<>(mTipsMap.values())) {
                dismiss(tip, false);
            }
        }
        // Also drops entries whose views were not VISIBLE, because dismiss left those in the map.
        mTipsMap.clear();
    }

    private void animateDismiss(final View view, final boolean byUser) {
        AnimationUtils.popout(view, mAnimationDuration, new AnimatorListenerAdapter() {
            @SuppressLint("NewApi")
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (mListener != null) {
                    // The listener runs before the view is detached, so it still sees the view in
                    // its parent.
                    mListener.onTipDismissed(view, (int) view.getTag(), byUser);
                }
                try {
                    if (view != null) {
                        ViewGroup parent = (ViewGroup) view.getParent();
                        if (parent != null) parent.removeView(view);
                    }
                } catch (Exception ignored) {
                }
            }
        }).start();
    }

    private static void animateDismissV2(final View view, final boolean byUser, final TipListener tipListener) {
        AnimationUtils.popout(view, DEFAULT_ANIM_DURATION, new AnimatorListenerAdapter() {
            @SuppressLint("NewApi")
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (tipListener != null) {
                    tipListener.onTipDismissed(view, (int) view.getTag(), byUser);
                }
                try {
                    if (view != null) {
                        ViewGroup parent = (ViewGroup) view.getParent();
                        if (parent != null) parent.removeView(view);
                    }
                } catch (Exception ignored) {
                }
            }
        }).start();
    }

    /**
     * INVISIBLE and GONE both count as not shown.
     */
    public static boolean isVisible(View toolTipView) {
        return toolTipView.getVisibility() == View.VISIBLE;
    }

    public interface TipListener {
        /**
         * This method is called on after the tip has been dismissed fully.
         *
         * @param view          the tip view that was dismissed
         * @param id            the id of the tip, taken from the tag of the tip view
         * @param fromUser true if the tip was dismissed by user
         */
        void onTipDismissed(View view, int id, boolean fromUser);
    }
}
