/*
 * Maps each item to a view type through getViewType, and each type to a layout through
 * addItemType. The base class then inflates getLayoutId(viewType) as before.
 */
package com.quavovo.framework.recyclerview.adapter;

import android.util.SparseIntArray;

import androidx.recyclerview.widget.RecyclerView;

import com.quavovo.framework.recyclerview.holder.BaseViewHolder;

import java.util.List;

/**
 * {@link BaseFetchLoadAdapter} whose rows come in several types, each with its own layout
 * registered by {@link #addItemType}.
 */
public abstract class BaseMultiItemFetchLoadAdapter<T, K extends BaseViewHolder> extends BaseFetchLoadAdapter<T, K> {

    private final SparseIntArray layouts = new SparseIntArray();

    public BaseMultiItemFetchLoadAdapter(RecyclerView recyclerView, List<T> data) {
        // Layout 0 is passed because getLayoutId below never uses it.
        super(recyclerView, 0, data);
    }

    /** Row type of an item. */
    protected abstract int getViewType(T item);

    protected void addItemType(int type, int layoutResId) {
        layouts.put(type, layoutResId);
    }

    @Override
    public int getItemViewType(int position) {
        return getViewType(mData.get(position));
    }

    @Override
    protected int getLayoutId(int viewType) {
        // An unregistered type gives 0 from SparseIntArray, which inflate cannot use. Every type
        // getViewType returns must therefore be registered first.
        return layouts.get(viewType);
    }
}
