/*
 * Sends log calls straight to logcat through android.util.Log, joining vararg pieces into one
 * string with LogOut's helpers. It writes no file, so open, close and setOption do nothing and
 * getLoggerFile returns null.
 */
package com.talbeno.logger;

import android.util.Log;

public class AndroidLogout extends LogOut {
	
	@Override
	public void open() {
	}

	@Override
	public void close() {
	}

	@Override
	public void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	@Override
	public void i(String tag, String... msg) {
		// String arguments pick this overload, and the pieces are joined with no separator: "a",
		// "b" becomes "ab".
		Log.i(tag, toString(msg));
	}

	@Override
	public void i(String tag, Object... msg) {
		Log.i(tag, toString(msg));
	}

	@Override
	public void d(String tag, String msg) {
		Log.d(tag, msg);		
	}
	
	@Override
	public void d(String tag, String... msg) {
		Log.d(tag, toString(msg));
	}	

	@Override
	public void d(String tag, Object... msg) {
		Log.d(tag, toString(msg));
	}	

	@Override
	public void e(String tag, String msg) {
		Log.e(tag, msg);		
	}

	@Override
	public void e(String tag, Object... msg) {
		Log.e(tag, toString(msg));
	}

	@Override
	public void e(String tag, Throwable ex) {
		// The message is empty, but Log.e still prints the throwable's stack trace.
		Log.e(tag, "", ex);
	}

	@Override
	public void e(String tag, String message, Throwable ex) {
		Log.e(tag, message, ex);
	}

	@Override
	public String getLoggerFile() {
		return null;
	}

	@Override
	public void setOption(String key, Object value) {
		
	}

}
