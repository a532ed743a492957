/*
 * Tab entity whose icons are string sources loaded into an ImageView through GlideCompat,
 * alongside a title, a url, a local url, a local file index, a file-index uri and an app id.
 * hasUrlIcon reports true and both integer icon getters return 0, so icons come only from the two
 * load methods.
 */
package com.quavovo.framework.tabbar.impl;

import android.widget.ImageView;

import com.quavovo.framework.compat.GlideCompat;
import com.quavovo.framework.tabbar.view.TabEntity;

/** 自定义 */
public class TabUrlEntity implements TabEntity {

	public String selectedIcon;
	public String unSelectedIcon;
	public String title;
	private String localUrl;
	private String mUrl;
	private String h5appId;
	private String localFileIndex;
	private String fileIndexUri;

	/**
	 * Argument order differs from the field order: url comes second, before the two icon strings,
	 * and the app id comes before the file-index uri.
	 */
	public TabUrlEntity(String _title, String _url, String _selectIcon,
			String _unSelectIcon, String _localUrl, String _localFileIndex,
			String _h5AppId, String _fileIndexUri) {
		title = _title;
		mUrl = _url;
		localUrl = _localUrl;
		localFileIndex = _localFileIndex;
		fileIndexUri = _fileIndexUri;
		h5appId = _h5AppId;
		selectedIcon = _selectIcon;
		unSelectedIcon = _unSelectIcon;
	}

	@Override
	public String getTabTitle() {
		return title;
	}

	/**
	 * Always 0 here, because the icons are held as strings rather than as ids.
	 */
	@Override
	public int getTabSelectedIcon() {
		return 0;
	}

	@Override
	public int getTabUnselectedIcon() {
		return 0;
	}

	@Override
	public String getUrl() {
		return mUrl;
	}

	@Override
	public boolean hasUrlIcon() {
		// Boolean.TRUE is unboxed to true.
		return Boolean.TRUE;
	}

	@Override
	public void loadTabSelectIcon(ImageView tabIcon) {
		if (tabIcon != null) {
			GlideCompat.showImageIcon(tabIcon,
					selectedIcon, tabIcon.getDrawable());
		}
	}

	@Override
	public void loadTabUnSelectIcon(ImageView tabIcon) {
		if (tabIcon != null) {
			GlideCompat.showImageIcon(tabIcon,
					unSelectedIcon);
		}
	}

	@Override
	public String getLocalUrl() {
		return localUrl;
	}

	@Override
	public String getLocalFileIndex() {
		return localFileIndex;
	}

	@Override
	public String getFileIndexUri() {
		return fileIndexUri;
	}

	@Override
	public String getH5AppId() {
		return h5appId;
	}

	/**
	 * Prints only the local url, local file index, file-index uri and url; the title, icons and
	 * app id are left out.
	 */
	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("TabUrlEntity[localUrl=").append(localUrl);
		buffer.append(",localFileIndex=").append(localFileIndex);
		buffer.append(",fileIndexUri=").append(fileIndexUri);
		buffer.append(",url=").append(mUrl);
		return buffer.toString();
	}
}
