/*
 * Timeout runnable. setupTask enables it, records the start time and schedules it on the UI thread
 * after the delay; clearTask disables it and removes the pending post. If it fires while enabled,
 * the weakly held listener receives the id given at construction.
 */
package com.quavovo.framework.task;

import com.quavovo.framework.Lite;
import com.quavovo.framework.logger.L;

import java.lang.ref.WeakReference;

/** 超时任务基础类 */
public class OverTime implements Runnable {
	private WeakReference<OnOverTaskListener> callback;
	private boolean enable = false;
	private long startTime;
	private int code;

	public OverTime(int id, OnOverTaskListener ut) {
		code = id;
		if (ut != null) {
			callback = new WeakReference<>(ut);
		}
	}

	public void setupTask(long delayTime) {
		L.i("OverTime", "setupTask");
		enable = true;
		startTime = System.currentTimeMillis();
		Lite.task.uiTime(delayTime, this);
	}

	public void clearTask() {
		L.i("OverTime", "clearTask");
		enable = false;
		Lite.task.uiRemove(this);
	}

	@Override
	public void run() {
		L.i("OverTime", "run++");
		if (enable && callback != null) {
			OnOverTaskListener back = callback.get();
			if (back != null) {
				back.onOverTime(code);
			}
		}
		// The weak reference is cleared after every run, so calling setupTask again on the same
		// object can no longer reach the listener.
		if (callback != null) {
			callback.clear();
		}
		L.i("OverTime", "run-->time=",
				(System.currentTimeMillis() - startTime));
	}
}
