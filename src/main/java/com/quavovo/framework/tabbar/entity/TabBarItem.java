/*
 * Mutable data holder for one tab: its name, page url, icon urls for the selected and unselected
 * states, and several file and app-id strings. Every field has a plain getter and setter with no
 * checks, so any value, including null, is accepted. The no-argument constructor leaves every
 * field null.
 */
package com.quavovo.framework.tabbar.entity;

public class TabBarItem {

	private String name;
	private String url;
	private String iconUrl;
	private String iconSelectUrl;
	private String fileurl;
	private String fileIndex;
	private String h5_appid;
	private String fileIndexUri;
	private String filePath;

	public TabBarItem() {
	}

	/**
	 * The _fileIndex argument is stored in fileIndexUri, not in fileIndex, so getFileIndex returns
	 * null until setFileIndex is called. h5_appid is also left unset here.
	 */
	public TabBarItem(String _name, String _iconUrl, String _iconSelectUrl,
			String _url, String _fileurl, String _fileIndex, String _filePath) {
		name = _name;
		iconUrl = _iconUrl;
		iconSelectUrl = _iconSelectUrl;
		url = _url;
		fileIndexUri = _fileIndex;
		fileurl = _fileurl;
		filePath = _filePath;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getIconSelectUrl() {
		return iconSelectUrl;
	}

	public void setIconSelectUrl(String iconSelectUrl) {
		this.iconSelectUrl = iconSelectUrl;
	}

	public String getFileurl() {
		return fileurl;
	}

	public void setFileurl(String fileurl) {
		this.fileurl = fileurl;
	}

	public String getFileIndex() {
		return fileIndex;
	}

	public void setFileIndex(String fileIndex) {
		this.fileIndex = fileIndex;
	}

	public String getH5_appid() {
		return h5_appid;
	}

	public void setH5_appid(String h5_appid) {
		this.h5_appid = h5_appid;
	}

	public String getFileIndexUri() {
		return fileIndexUri;
	}

	public void setFileIndexUri(String fileIndexUri) {
		this.fileIndexUri = fileIndexUri;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

}
