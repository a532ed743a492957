/*
 * Base for stages that show a web board. It builds query strings from AiData and account data,
 * chooses between the bundled H5 app URL and the remote paint URL, and records the choice in
 * AiData's webBoardType and webBoardUri. Subclasses supply preloading and the local or online
 * reloads that WebReLoadFault triggers.
 */
package com.quavovo.ailive.module.panel;

import android.text.TextUtils;
import android.view.View;

import com.quavovo.ailive.module.AiData;
import com.quavovo.ailive.module.AiModule;
import com.quavovo.auth.AccountCompat;
import com.quavovo.base.h5app.HybridAppManager;
import com.quavovo.framework.Lite;
import com.quavovo.framework.app.AppConf;
import com.quavovo.framework.util.StringCompat;

public abstract class LiveStage extends Stage{

	public LiveStage(AiData data, AiModule module, View rootView) {
		super(data, module, rootView);
	}

	/**
	 * Appends app, device, os and appcode to Start. With isWebUrlType it also adds user, room and
	 * teacher keys, each only if urlData lacks that key, then appends urlData. For example,
	 * urlData "roomId=7" keeps 7 and skips getData().roomId.
	 */
	protected String buildUrl(String Start, boolean isWebUrlType , String urlData) {
		StringBuffer sb = new StringBuffer();

		sb.append(Start);
		sb.append("app=");
		sb.append(Lite.appConf.getSplashTheme());
		// device 返回device，当前是pad或者phone类型
		sb.append("&device=");
		if (getData().isPad) {
			sb.append("pad");
		} else {
			sb.append("phone");
		}
		sb.append("&os=" + "android"); // 固定传android

		try {
			sb.append("&appcode=");
			sb.append(AppConf.vCode);
		} catch (Exception e) {

		}

		// Null becomes an empty string, so the indexOf checks and the final append see a value.
		if(TextUtils.isEmpty(urlData)) {
			urlData = "";
		}
		if(isWebUrlType) {

			if(TextUtils.indexOf(urlData, "suid=") <= -1) {
				sb.append("&suid=").append(AccountCompat.getAccountUid());
			}
			if(TextUtils.indexOf(urlData, "saccount=") <= -1) {
				sb.append("&saccount=").append(AccountCompat.getAccount());
			}
			if(TextUtils.indexOf(urlData, "roomId=") <= -1) {
				sb.append("&roomId=").append(getData().roomId);
			}
			// 老师头像
			String teacherImgUrl = getData().teacherImgUrl;
			if(TextUtils.indexOf(urlData, "tid=") <= -1) {
				sb.append("&tid=").append(getData().teacherId);
			}
			if(TextUtils.indexOf(urlData, "tname=") <= -1) {
				sb.append("&tname=").append(StringCompat.encode(getData().teacherName));
			}
			if(TextUtils.indexOf(urlData, "tavatar=") <= -1) {
				sb.append("&tavatar=").append(StringCompat.encode(teacherImgUrl));
			}
			if(TextUtils.indexOf(urlData, "taccount=") <= -1) {
				sb.append("&taccount=").append(getData().teacherAccount);
			}
			if (!TextUtils.isEmpty(urlData)) {
				sb.append("&").append(urlData);
			}		
		}
		
		return sb.toString();
	}
	
	protected final boolean isLocalUrl(String webUrl){
		if(TextUtils.isEmpty(webUrl)){
			return false;
		}
		// Any URL beginning with "file" counts as local.
		return webUrl.startsWith("file") ? true : false;
	}
	
	public abstract void onAccectPreloading();

	public abstract void reloadInLocal();
	public abstract void reloadInOnline();

	protected String buildWebViewUrl(boolean isWebUrlType){
		String splite = "&";
		// Uses "?" when paintUrl has no query yet, and "&" otherwise.
		if (getData().paintUrl.indexOf("?") == -1) {
			splite = "?";
		}
		
		// Stays "2" if urlString ends up empty.
		getData().webBoardType = "2";

		boolean  hasH5 = HybridAppManager.getInstance().hasH5App("10000110");
		String urlString= StringCompat.string(
				getData().paintUrl,
				buildUrl(splite,Boolean.FALSE,null));

        // With the H5 app present and web type requested, the URL becomes whatever findH5AppUrl
        // returns. It is given a "#?app=..." fragment carrying the full user parameters and the
        // remote URL.
        if(hasH5 && isWebUrlType) {
        	String urlStart = "#";
			String h5Url = StringCompat.string(
					urlStart, buildUrl("?",Boolean.TRUE, getData().urlData));

			String localUrl = HybridAppManager.getInstance().findH5AppUrl(
					"10000110",
					null,
					null,
					h5Url,
					urlString);
			urlString = localUrl;
        }

        // Type 1 for file URLs and 3 otherwise, with the URI saved without the timestamp.
        if(!TextUtils.isEmpty(urlString)){
        	if(isLocalUrl(urlString)){
        		getData().webBoardType = "1";
        	}else{
        		getData().webBoardType = "3";
        	}
        	getData().webBoardUri = urlString;
        }
		// The millisecond timestamp makes each returned URL unique.
		return StringCompat.string(urlString,"&apptime=",System.currentTimeMillis());
	}
}
