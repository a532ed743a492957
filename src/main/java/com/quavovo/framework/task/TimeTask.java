/*
 * Runnable holding a weak reference to a Runnable class. When run, it creates an instance through
 * the no-argument constructor and posts it to the background pool, then clears the reference and
 * removes itself from pending UI posts. If instantiation fails, the error is printed and nothing
 * is posted.
 */
package com.quavovo.framework.task;

import com.quavovo.framework.Lite;

import java.lang.ref.WeakReference;

/** <p/> 时间回调任务 */
public class TimeTask implements Runnable {
	private WeakReference<Class<? extends Runnable>> weakTask;

	public TimeTask(Class<? extends Runnable> _task) {
		weakTask = new WeakReference<>(_task);
	}

	@Override
	public void run() {
		if (weakTask != null) {
			Class<? extends Runnable> task = weakTask.get();
			Runnable run = null;
			if (task != null) {
				try {
					run = task.newInstance();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InstantiationException e) {
					e.printStackTrace();
				}
				if (run != null) {
					Lite.task.post(run);
				}
			}
			// Once cleared, a second run finds no class and posts nothing.
			weakTask.clear();
			Lite.task.uiRemove(this);
		}
		System.gc();
	}

}
