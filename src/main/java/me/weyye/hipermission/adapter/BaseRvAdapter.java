/*
 * Generic RecyclerView adapter over a list of items and a ViewBinding type. Subclasses create
 * holders that wrap a binding and fill it in onBindItemViewData. onBindViewHolder calls that
 * method after wiring the optional click listener. The list is kept by reference, so clear and
 * addList change the caller's list, and callers must notify the adapter of changes themselves.
 */
package me.weyye.hipermission.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import java.util.List;

public abstract class BaseRvAdapter<T, VB extends ViewBinding> extends RecyclerView.Adapter<BaseRvAdapter.BaseViewHolder<VB>> {

    protected List<T> mList;
    protected Context mContext;
    protected LayoutInflater mLayoutInflater;
    protected OnItemClickListener<T> mOnItemClickListener;

    public final LayoutInflater getLayoutInflater() {
        return mLayoutInflater;
    }

    public BaseRvAdapter(Context context, List<T> list) {
        mList = list;
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder<VB> holder, int position) {
        // The listener is read at bind time, so setting it later affects only rows bound after
        // that.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position captured when the row was bound is used, so a click reports the
                    // item that was at that index then.
                    mOnItemClickListener.onItemClick(holder.itemView, position, mList.get(position));
                }
            });
        }
        onBindItemViewData(holder.mBV, mList.get(position),position);
    }

    public abstract void onBindItemViewData(VB binding, T t,int position);

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return mList == null ? 0 : mList.size();
    }

    public List<T> getList() {
        return mList;
    }

    public void clear() {
        if (mList != null) mList.clear();
    }

    public void addList(List<T> list) {
        // A null argument is ignored.
        if (list != null) mList.addAll(list);
    }

    @Override
    public abstract BaseViewHolder<VB> onCreateViewHolder(ViewGroup parent, int viewType);

    public interface OnItemClickListener<T> {
        void onItemClick(View view, int position, T t);
    }

    public static class BaseViewHolder<VB extends ViewBinding> extends RecyclerView.ViewHolder {
        /**
         * Private, yet the outer adapter reads it directly, which Java allows for nested classes.
         */
        final private VB mBV;

        public BaseViewHolder(VB b) {
            super(b.getRoot());
            mBV = b;
        }
    }

    public void setOnItemClickListener(OnItemClickListener<T> onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }
}
