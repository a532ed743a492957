/*
 * Creates the threads that run upload tasks, giving each one a numbered name and normal priority,
 * and logs each name.
 */
package com.norbevio.lib_upload_file.task;

import com.quavovo.framework.logger.L;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * @description: 为上传任务设定名称
 */
public class DefaultThreadFactory implements ThreadFactory {

    AtomicInteger atomicInteger = new AtomicInteger(0);

    @Override
    public Thread newThread(Runnable r) {
        // incrementAndGet runs before the name is built, so the first thread is
        // "upLoadFileTask-1", the next "-2", and so on, even under concurrent calls.
        final Thread thread = new Thread(r, "upLoadFileTask-" + atomicInteger.incrementAndGet());
        thread.setPriority(Thread.NORM_PRIORITY);
        L.i("[uploadTask]", thread.getName());
        return thread;
    }
}
