/*
 * Base for an AiModule's UI panels. It holds the shared AiData, module and root view, and offers
 * view lookup, task posting and toast helpers, leaving view creation and lifecycle hooks to
 * subclasses. The static call helpers send one lifecycle event to several stages and skip nulls.
 * callDestroy also clears data and module, so getData and getModule return null afterwards.
 */
package com.quavovo.ailive.module.panel;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.quavovo.ailive.module.AiData;
import com.quavovo.ailive.module.AiModule;
import com.quavovo.framework.Lite;

public abstract class Stage {
	private AiData data;
	private AiModule module;
	private View rootView;

	public Stage(AiData data, AiModule module, View rootView) {
		super();
		this.data = data;
		this.module = module;
		this.rootView = rootView;
	}
	
	public Activity getActivity(){
		return module.activity;
	}

	protected Intent getIntent(){
		// Returns null when the module or its activity is absent.
		if(getModule() != null && getModule().activity != null ) {
			return getModule().activity.getIntent();
		} else {
			return null;
		}
	}

	public void post(Runnable r) {
		if (Lite.task != null) {
			// Falls back to a new thread when Lite.task is unset, so r may then run off the main
			// thread.
			Lite.task.post(r);
		} else {
			new Thread(r).start();
		}
	}

	public View getRootView() {
		return rootView;
	}

	@SuppressWarnings("unchecked")
	protected <T extends View> T findView(int id) {
		return (T) rootView.findViewById(id);
	}

	@SuppressWarnings("unchecked")
	protected <T extends View> T findViewById(int id) {
		return (T) rootView.findViewById(id);
	}

	public abstract void createView();

	public abstract void acceptView();

	public abstract void acceptLive();
	
	public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
	/** 离开频道 */
	public void leaveChannel() {

	}

	public void onResume(){

	}

	public void onPause(){

	}

	/**释放WebView*/
	public void disposeWebView(){

	}

	public void onStop(){

	}

	public void onDestroy(){

	}
	
	public final AiModule getModule() {
		return module;
	}
	
	public final AiData getData() {
		return data;
	}

	/**
	 * Values other than 0 and 1 pass through as a duration, so 5000 stays 5000. Nothing is shown
	 * without a module and activity.
	 */
	public void showToast(String message, int time) {
		if (module != null && module.activity != null) {
			// 1 (long) -> 3000ms, 0 (short) -> 2000ms
			if (time == 1) {
				time = 3000;
			} else if (time == 0) {
				time = 2000;
			}
			module.activity.showToast(message, time);
		}
	}

	public void showToast(int messageId, int time) {
		if(module != null && module.activity != null) {
			// Same 0 and 1 mapping as the String overload.
			if (time == 1) {
				time = 3000;
			} else if (time == 0) {
				time = 2000;
			}
			module.activity.showToast(messageId, time);
		}
	}

	public static final void callCreateView(final Stage... stages) {
		for (Stage stage : stages) {
			if (stage != null) {
				stage.createView();
			}
		}
	}

	public static final void callResume(final Stage... stages) {
		for (Stage stage : stages) {
			if (stage != null) {
				stage.onResume();
			}
		}
	}

	public static final void callPause(final Stage... stages) {
		for (Stage stage : stages) {
			if (stage != null) {
				stage.onPause();
			}
		}
	}

	public static final void callStop(final Stage... stages) {
		for (Stage stage : stages) {
			if (stage != null) {
				stage.onStop();
			}
		}
	}

	public static final void callDestroy(final Stage... stages) {
		for (Stage stage : stages) {
			if (stage != null) {
				stage.onDestroy();
				// Cleared after onDestroy so the stage no longer holds the module or data.
				stage.data = null;
				stage.module = null;
			}
		}
	}
}
