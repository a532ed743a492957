/*
 * Keeps one static tab-change listener and forwards tab selection requests to it on the UI thread
 * through Lite.task.ui. A selection that runs while no listener is set is dropped.
 */
package com.quavovo.framework.tabbar;

import com.alibaba.fastjson.JSONObject;
import com.quavovo.framework.Lite;

public class TabBarKit {
	private static OnTabBarChangeListener onPageChangeListener;

	public static void setTabSelect(final int _select,final String jscallback,final JSONObject jscallData) {
		Lite.task.ui(new Runnable() {
			@Override
			public void run() {
				if (onPageChangeListener != null)
					onPageChangeListener.onJsRoutePageSelected(_select,jscallback,jscallData);
			}
		});
	}

	/**
	 * Replaces any earlier listener; passing null stops delivery of later selections.
	 */
	public static void setOnPageChangeListener(OnTabBarChangeListener listener) {
		onPageChangeListener = listener;
	}
}
