/*
 * Tab entity whose icons are integer ids held in public fields, alongside a title, a url and an
 * app id. hasUrlIcon reports false and both icon loaders leave the given ImageView untouched. The
 * file-index uri, local url and local file index getters always return null for this type.
 */
package com.quavovo.framework.tabbar.impl;

import android.widget.ImageView;

import com.quavovo.framework.tabbar.view.TabEntity;

/** 简单TabEntity实现 */
public class TabEntitySimple implements TabEntity {

	public int selectedIcon;
	public int unSelectedIcon;
	public String title;
	private String mUrl;
	private String h5Appid;

	public TabEntitySimple(String title, int selectedIcon, int unSelectedIcon,
			String url, String h5AppId) {
		this.title = title;
		this.selectedIcon = selectedIcon;
		this.unSelectedIcon = unSelectedIcon;
		this.mUrl = url;
		this.h5Appid = h5AppId;
	}

	/**
	 * Prints title, app id, url and both icon ids in that fixed order, for logging.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("TabEntitySimple{");
		builder.append(" title=").append(title);
		builder.append(",h5AppId=").append(h5Appid);
		builder.append(",mUrl=").append(mUrl);
		builder.append(",selectedIcon=").append(selectedIcon);
		builder.append(",unSelectedIcon=").append(unSelectedIcon);
		builder.append(" }");
		return builder.toString();
	}

	@Override
	public String getTabTitle() {
		return title;
	}

	@Override
	public int getTabSelectedIcon() {
		return selectedIcon;
	}

	@Override
	public int getTabUnselectedIcon() {
		return this.unSelectedIcon;
	}

	@Override
	public String getUrl() {
		return mUrl;
	}

	/**
	 * False means no icon is fetched from a source; the integer ids are the only icon data this
	 * type holds.
	 */
	@Override
	public boolean hasUrlIcon() {
		return false;
	}

	/**
	 * Empty by design of this type; neither loader reads or changes the view.
	 */
	@Override
	public void loadTabSelectIcon(ImageView tabIcon) {

	}

	@Override
	public void loadTabUnSelectIcon(ImageView tabIcon) {

	}

	@Override
	public String getH5AppId() {
		return h5Appid;
	}

	/**
	 * This type carries no local resource data, so these three getters return null rather than an
	 * empty string.
	 */
	@Override
	public String getFileIndexUri() {
		return null;
	}

	@Override
	public String getLocalUrl() {
		return null;
	}

	@Override
	public String getLocalFileIndex() {
		return null;
	}

}
