/*
 * Single worker thread that takes runnables from an unbounded blocking queue and runs them one at
 * a time, in the order they were added. An exception from a task is printed and the loop goes on
 * to the next task.
 */
package com.quavovo.framework.task;

import android.util.Log;

import com.quavovo.framework.util.StringCompat;

import java.util.concurrent.LinkedBlockingQueue;

/** <p/> 异步(串行)线程 */
final class QueueTask extends Thread {
	private String TAG = QueueTask.class.getSimpleName();
	private LinkedBlockingQueue<Runnable> queue;
	private volatile boolean running = false;
	private static int mThreadInitNumber = 0;

	public QueueTask() {
		queue = new LinkedBlockingQueue<Runnable>();
		setName(StringCompat.string(new String[]{"SKY-QUEUE-",
				String.valueOf(++mThreadInitNumber)}));
	}

	public boolean isRunning() {
		return this.running;
	}

	public void quit() {
		running = false;
	}

	public void postTask(Runnable task) {
		queue.add(task);
	}

	public void clear() {
		queue.clear();
	}

	@Override
	public synchronized void run() {
		running = true;
		while (running) {
			Log.i(TAG, "run.....");
			try {
				// take blocks while the queue is empty. quit only clears the flag, so the loop
				// ends only after one more task has been taken and run.
				queue.take().run();
			} catch (Exception e) {
				e.printStackTrace();
			}
			System.gc();
		}
		Log.i(TAG,"run.....exit");
	}
}
