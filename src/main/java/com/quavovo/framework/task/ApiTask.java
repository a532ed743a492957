package com.quavovo.framework.task;

import android.content.Context;
import android.text.TextUtils;

import com.quavovo.framework.Lite;
import com.quavovo.framework.logger.L;

/**
 * <p/>
 * 异步API请求封装
 */
public abstract class ApiTask implements Runnable {

	private ResultCallback mApiCall;
	private String TAG = "ApiTask";
	private Context context;

	/**
	 * The context is taken once at construction; TAG falls back to "ApiTask" when the simple name
	 * is empty, as for anonymous subclasses.
	 */
	public ApiTask() {
		context = Lite.getContext();
		String tag = getClass().getSimpleName();
		if (!TextUtils.isEmpty(tag)) {
			TAG = tag;
		}
	}

	public ApiTask(String tag) {
		context = Lite.getContext();
		TAG = tag;
	}

	protected Context getContext() {
		return context;
	}

	protected abstract void runApi();

	/**
	 * Exceptions from runApi are only printed; no failure callback is made, so runApi must call
	 * callError itself.
	 */
	@Override
	public void run() {
		L.i(TAG, "run+++");
		try {
			L.i(TAG, "runApi-start+++");
			runApi();
			L.i(TAG, "runApi-end---");
		} catch (Exception e) {
			e.printStackTrace();
		}
		L.i(TAG, "run---");
	}

	/**
	 * Both callbacks do nothing when no ResultCallback has been set.
	 */
	protected void callOK() {
		if (mApiCall != null) {
			mApiCall.onSuccess();
		}
	}

	protected void callError(int code, String msg) {
		if (mApiCall != null) {
			mApiCall.onFailure(code, msg);
		}
	}

	protected ResultCallback getApiCall() {
		return mApiCall;
	}

	public void setApiCall(ResultCallback mApiCall) {
		this.mApiCall = mApiCall;
	}
}
