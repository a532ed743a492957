/*
 * Creates threads for a pool and numbers them from 1 with a counter that stays unique across
 * concurrent calls. As daemon threads they never keep the JVM alive.
 */
package com.quavovo.framework.task;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names the pool threads "SKY-POOL-n"; they are daemon threads at normal priority.
 */
public class TaskFactoryImpl implements ThreadFactory {
    private final AtomicInteger count = new AtomicInteger(1);

    @Override
    public Thread newThread(Runnable r) {
        Thread thread = new Thread(r, "SKY-POOL-" + count.getAndIncrement());
        thread.setDaemon(true);
        thread.setPriority(Thread.NORM_PRIORITY);
        return thread;
    }
}
