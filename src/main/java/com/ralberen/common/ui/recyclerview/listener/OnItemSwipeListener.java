package com.ralberen.common.ui.recyclerview.listener;

import android.graphics.Canvas;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Callbacks for swiping a list item; clearView resets any state drawn during onItemSwipeMoving,
 * and onItemSwiped marks the swipe as finished.
 */
public interface OnItemSwipeListener {
    /**
     * 滑动开始
     *
     * @param viewHolder
     * @param pos
     */
    void onItemSwipeStart(RecyclerView.ViewHolder viewHolder, int pos);

    /**
     * 清除所有状态
     * @param viewHolder
     * @param pos
     */
    void clearView(RecyclerView.ViewHolder viewHolder, int pos);
    /**
     * 滑动中，实时调用
     *
     * @param c
     * @param viewHolder
     * @param dX                 +向左滑动 -向右滑动
     * @param dY
     * @param isTouchReleased
     */
    void onItemSwipeMoving(Canvas c, RecyclerView.ViewHolder viewHolder, float dX, float dY, boolean isTouchReleased);


    /**
     * 滑动结束
     *
     * @param viewHolder
     * @param pos
     */
    void onItemSwiped(RecyclerView.ViewHolder viewHolder, int pos);
}
