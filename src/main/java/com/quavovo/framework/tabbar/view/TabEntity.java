package com.quavovo.framework.tabbar.view;

import android.widget.ImageView;

/**
 * 基本的Tab实体
 */

public interface TabEntity {
	/** 获取Tab显示的文字 */
	String getTabTitle();

	/** 获取选中时Tab的ICON */
	int getTabSelectedIcon();

	/** 获取未选中时Tab的ICON */
	int getTabUnselectedIcon();

	/** Tab的H5地址 */
	String getUrl();

	/** 服务端的icon */
	boolean hasUrlIcon();

	/** 加载微应用tab选中 icon */
	void loadTabSelectIcon(ImageView tabIcon);

	/** 加载微应用tab未选中 icon */
	void loadTabUnSelectIcon(ImageView tabIcon);

	/** 获取微应用资源 */
	String getLocalUrl();

	/** 获取资源FIleIndex远端地址 */
	String getFileIndexUri();

	/** 获取资源FileIndex */
	String getLocalFileIndex();

	/** 获取微应用id */
	String getH5AppId();
}
