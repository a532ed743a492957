/*
 * Base for runnable API jobs. Subclasses implement runApi and report through callOK or callError,
 * which reach the ResultCallback given to setApiCall. run wraps runApi in log lines and turns any
 * exception into a failure with code 0 and the exception text. Both report helpers do nothing when
 * no callback has been set.
 */
package com.quavovo.framework.task;

import android.content.Context;
import android.text.TextUtils;

import com.quavovo.framework.Lite;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.util.StringCompat;

/**
 * <p/>
 * 异步API请求封装
 */
public abstract class ApiTask implements Runnable {

	private ResultCallback mApiCall;
	private String TAG = "ApiTask";
	private Context context;

	/**
	 * Captures the application context at construction and uses the subclass's simple name as the
	 * log tag. Anonymous subclasses have an empty simple name, so they keep the default "ApiTask".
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
	 * An exception from runApi is printed and reported to the callback as a failure with code 0.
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
			callError(0, StringCompat.exceptionString(e));
		}
		L.i(TAG, "run---");
	}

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
