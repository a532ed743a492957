/*
 * Serves pager pages from a caller-owned fragment list, kept by reference, and titles from an
 * optional parallel array.
 */
package com.quavovo.framework.app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager adapter over a fixed list of fragments, with an optional title per page.
 */
public class FragmentsAdapter extends FragmentPagerAdapter {

    private final List<? extends Fragment> mFragments;
    private final String[] mTitles;

    /**
     * @param titles page titles by index; may be null or shorter than fragments
     */
    public FragmentsAdapter(FragmentManager fm, List<? extends Fragment> fragments, String[] titles) {
        super(fm);
        mFragments = fragments;
        mTitles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages, so the pager has no position for which to call
        // getItem.
        return mFragments == null ? 0 : mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Positions past the array's end get a null title; with 2 titles and 3 fragments, position
        // 2 has none.
        return mTitles != null && position < mTitles.length ? mTitles[position] : null;
    }
}
