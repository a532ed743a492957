package com.flyco.tablayout.listener;

/**
 * Tab clicks of a tab strip.
 */
public interface OnTabSelectListener {
    /** A tab other than the current one was clicked. */
    void onTabSelect(int position);

    /** The current tab was clicked again. */
    void onTabReselect(int position);
}
