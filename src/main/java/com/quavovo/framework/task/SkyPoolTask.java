/*
 * Task pool with three channels: a thread pool for parallel background work, a single QueueTask
 * thread for serial work, and a main-looper Handler for immediate and delayed UI posts. The
 * constructor builds both background channels. post and queueTask rebuild them lazily after
 * dispose or quitQueueTask has torn them down. The init flags and the synchronized methods keep
 * creation and teardown of those two channels together; the UI methods take no lock.
 */
package com.quavovo.framework.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * <p/>
 * 异步任务维护队列异步任务GUI更新队列,最后释放
 */
public class SkyPoolTask implements PoolTask {

    private static final int CORE_POOL_SIZE = 4;
    private static final int MAX_POOL_SIZE = 8;
    private static final int KEEP_ALIVE_TIME = 90;


    ExecutorService fixedThreadPool = null;
    Handler uiHandler;
    QueueTask queueTask;
    private boolean queueInit = false;
    private boolean threadsInit = false;

    public SkyPoolTask() {
        super();
        uiHandler = new Handler(Looper.getMainLooper());
        buildThreads();
        buildQueueTask();
    }

    private synchronized void buildThreads() {
        // The work queue is unbounded, so the pool never grows past its four core threads toward
        // eight; extra tasks wait in the queue instead.
        fixedThreadPool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_TIME,
                TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new TaskFactoryImpl());
        threadsInit = true;
    }

    private synchronized void buildQueueTask() {
        queueTask = new QueueTask();
        queueInit = true;
        queueTask.start();
    }

    @Override
    public synchronized void post(Runnable task) {
        if (!threadsInit) {
            buildThreads();
        }
        if (fixedThreadPool != null) {
            // The task is wrapped in a Thread and handed to execute, which calls the wrapper's run
            // on a pool thread rather than starting the wrapper.
            Thread thread = new Thread(task);
            thread.setPriority(Thread.MIN_PRIORITY);
            fixedThreadPool.execute(thread);
        }
    }

    @Override
    public void ui(Runnable task) {
        uiHandler.post(task);
    }

    @Override
    public void uiTime(long postTime, Runnable task) {
        uiHandler.postDelayed(task, postTime);
    }

    @Override
    public void uiRemove(Runnable task) {
        if (task != null && uiHandler != null) {
            uiHandler.removeCallbacks(task);
        }
    }

    @Override
    public synchronized void queueTask(Runnable task) {
        if (!queueInit) {
            buildQueueTask();
        }
        if (queueTask != null) {
            queueTask.postTask(task);
        }
    }

    @Override
    public synchronized void clearQueueTask() {
        if (queueTask != null) {
            queueTask.clear();
        }
    }

    /**
     * Sets the serial thread's stop flag and drops the reference, so the next queueTask builds and
     * starts a new thread. Tasks still queued on the old thread are not moved over.
     */
    public synchronized void quitQueueTask() {
        if (queueTask != null) {
            queueTask.quit();
            queueTask = null;
            queueInit = false;
        }
    }

    @Override
    public synchronized void dispose() {
        if (queueInit) {
            quitQueueTask();
        }
        if (threadsInit) {
            // shutdown lets tasks already submitted finish but refuses new ones; the next post
            // builds a fresh pool.
            fixedThreadPool.shutdown();
            fixedThreadPool = null;
            threadsInit = false;
        }
    }

}
