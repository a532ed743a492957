package com.quavovo.framework.compat;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Null-tolerant helpers for finding views and attaching click listeners.
 */
public class ViewsCompat {
    /**
     * destroy views
     */
    public static void destroy(View... views) {
        for (View view : views) {
            if (null != view) {
                view.setOnClickListener(null);
            }
        }
    }

    /**
     * destroy views
     */
    public static void destroy(List<View> viewList) {
        if (null == viewList || viewList.isEmpty()) {
            return;
        }
        for (View view : viewList) {
            if (null != view) {
                view.setOnClickListener(null);
            }
        }
    }

    /**
     * @return {@code null} if root is empty
     */
    public static <T extends View> T find(View root, int resId) {
        if (root != null) {
            return root.findViewById(resId);
        }
        return null;
    }

    /**
     * find view and set on click listener
     *
     * @return {@code null} if root view is empty, otherwise return target view
     */
    public static View fsol(View rootView, int id, View.OnClickListener listener) {
        // If the id is not found, this returns null without any error, the same as a null root.
        if (null != rootView) {
            View targetView = rootView.findViewById(id);
            if (null != targetView) {
                targetView.setOnClickListener(listener);
            }
            return targetView;
        }
        return null;
    }

    /**
     * find view and set on click listener
     *
     * @return {@code null} if activity is empty, otherwise return target view
     */
    public static View fsol(Activity activity, int id, View.OnClickListener listener) {
        if (null != activity) {
            View targetView = activity.findViewById(id);
            if (null != targetView) {
                targetView.setOnClickListener(listener);
            }
            return targetView;
        }
        return null;
    }

    /**
     * find views with ids and set click listener
     */
    public static List<View> fsoLAsList(View activity, View.OnClickListener listener, Integer... ids) {
        List<View> allViews = new ArrayList<View>();
        if (null != activity && null != ids) {
            View targetView = null;
            // A null Integer in ids throws on unboxing.
            for (Integer id : ids) {
                targetView = activity.findViewById(id);
                if (null != targetView) {
                    targetView.setOnClickListener(listener);
                    allViews.add(targetView);
                }
            }
        }
        return allViews;
    }

    /**
     * set on click listener to view
     */
    public static void sol(View view, View.OnClickListener listener) {
        if (null != view) {
            view.setOnClickListener(listener);
        }
    }

    /**
     * set on click listener to views
     */
    public static void sols(View.OnClickListener listener, View... views) {
        if (null != views) {
            for (View view : views) {
                if (null != view) {
                    view.setOnClickListener(listener);
                }
            }
        }
    }
}
