/*
 * Callback that receives a selected tab position together with a JavaScript callback name and its
 * JSON data.
 */
package com.quavovo.framework.tabbar;

import com.alibaba.fastjson.JSONObject;

public interface OnTabBarChangeListener {
	void onJsRoutePageSelected(int position,String jscall, JSONObject data);
}
