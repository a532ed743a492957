/*
 * Base RecyclerView adapter that keeps the item list and inflates the row from
 * getLayoutId(viewType). It wraps the row with createBaseViewHolder and hands each bind to the
 * subclass's convert, along with whether the list is scrolling. Subclasses override getLayoutId
 * and createBaseViewHolder to vary layouts and holder types.
 */
package com.quavovo.framework.recyclerview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.quavovo.framework.recyclerview.holder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of items, one row layout, bound by {@link #convert}.
 *
 * @param <T> item type
 * @param <K> holder type; {@link #createBaseViewHolder} makes a plain BaseViewHolder, so a
 *            subclass with its own holder type overrides it
 */
public abstract class BaseFetchLoadAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    protected Context mContext;
    protected LayoutInflater mLayoutInflater;
    protected int mLayoutResId;
    protected List<T> mData;
    protected RecyclerView mRecyclerView;

    public BaseFetchLoadAdapter(RecyclerView recyclerView, int layoutResId, List<T> data) {
        mRecyclerView = recyclerView;
        mContext = recyclerView.getContext();
        mLayoutInflater = LayoutInflater.from(mContext);
        mLayoutResId = layoutResId;
        // The given list is stored by reference, so the caller's later edits show after a notify
        // call. A null list becomes an empty one, so getItemCount never fails.
        mData = data == null ? new ArrayList<T>() : data;
    }

    /**
     * Binds one row.
     *
     * @param isScrolling true while the list is scrolling
     */
    protected abstract void convert(K holder, T item, int position, boolean isScrolling);

    public List<T> getData() {
        return mData;
    }

    /** Replaces the items and redraws the list. */
    public void setNewData(List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        // Full refresh: every row rebinds with no per-item animation.
        notifyDataSetChanged();
    }

    /** Redraws the row of the item at dataIndex. */
    public void notifyDataItemChanged(int dataIndex) {
        // Adapter position and data index are the same in this adapter, so the index is passed
        // through unchanged.
        notifyItemChanged(dataIndex);
    }

    public T getItem(int position) {
        // Returns null when out of range, unlike onBindViewHolder, which indexes directly.
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /** Row layout for a view type. */
    protected int getLayoutId(int viewType) {
        return mLayoutResId;
    }

    @SuppressWarnings("unchecked")
    protected K createBaseViewHolder(View view) {
        // Unchecked cast. If K is a subclass of BaseViewHolder and this is not overridden, a
        // ClassCastException appears where the holder is used as K.
        return (K) new BaseViewHolder(view);
    }

    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        return createBaseViewHolder(mLayoutInflater.inflate(getLayoutId(viewType), parent, false));
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        // Dragging and settling both count as scrolling, while a null RecyclerView counts as idle.
        boolean isScrolling = mRecyclerView != null
                && mRecyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE;
        convert(holder, mData.get(position), position, isScrolling);
    }
}
