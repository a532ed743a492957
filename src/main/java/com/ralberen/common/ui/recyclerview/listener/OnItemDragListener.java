package com.ralberen.common.ui.recyclerview.listener;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Callbacks for dragging a list item; positions are adapter positions as passed by the caller, and
 * moving reports both the source and target holders.
 */
public interface OnItemDragListener {
    /**
     * 拖动开始
     *
     * @param viewHolder
     * @param pos
     */
    void onItemDragStart(RecyclerView.ViewHolder viewHolder, int pos);

    /**
     * 移动过程中调用
     *
     * @param source
     * @param from
     * @param target
     * @param to
     */
    void onItemDragMoving(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to);

    /**
     * 移动结束
     *
     * @param viewHolder
     * @param pos
     */
    void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int pos);
}
