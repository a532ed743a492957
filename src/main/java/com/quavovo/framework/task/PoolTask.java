package com.quavovo.framework.task;

import com.quavovo.framework.disposable.Disposable;

/**
 * <p/>
 * 异步任务管理器，维护队列异步任务GUI更新队列,最后释放
 */

public interface PoolTask extends Disposable {
    /**
     * 异步(并行)
     */
    void post(Runnable task);

    /**
     * 异步(串行)
     */
    void queueTask(Runnable task);

    /**
     * 异步立即清空队列
     */
    void clearQueueTask();

    /**
     * GUI线程执行
     */

    void ui(Runnable task);

    /**
     * GUI时间任务
     */
    void uiTime(long postTime, Runnable task);

    /**
     * GUI刷新移除
     */

    void uiRemove(Runnable task);

}
