/*
 * Turns the item-change animation of a RecyclerView on or off, acting only when its animator is a
 * SimpleItemAnimator.
 */
package com.quavovo.framework.recyclerview.util;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

public class RecyclerViewUtil {

    /***
     * 设置RecyclerView 局部刷新的动画是否开启
     * @param recyclerView
     * @param is 是否开启局部刷新动画
     */
    public static void changeItemAnimation(RecyclerView recyclerView, boolean is){
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        // A null animator or a custom ItemAnimator fails this check, so the call then does nothing
        // instead of throwing.
        if (itemAnimator instanceof SimpleItemAnimator) {
            SimpleItemAnimator simple = ((SimpleItemAnimator) itemAnimator);
            simple.setSupportsChangeAnimations(is);
        }
    }
}
