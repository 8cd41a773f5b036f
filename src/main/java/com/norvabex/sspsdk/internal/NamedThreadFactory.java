/*
 * Creates non-daemon threads named ssp_thread_<pool>_p<N>t<M>. N counts factories across the
 * process and M counts threads within one factory, both starting at 1. For example, the second
 * factory made for pool "io" names its first thread ssp_thread_io_p2t1.
 */
package com.norvabex.sspsdk.internal;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * ThreadFactory with customize name prefix and priority.
 */
public final class NamedThreadFactory implements ThreadFactory {

    public static final AtomicInteger poolCounter = new AtomicInteger(1);

    public final AtomicInteger threadCounter;
    public final String namePrefix;
    public final int priority;

    public NamedThreadFactory(String poolName, int priority) {
        this.threadCounter = new AtomicInteger(1);
        this.priority = priority;
        this.namePrefix = "ssp_thread_" + poolName + "_p" + poolCounter.getAndIncrement() + "t";
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, namePrefix + threadCounter.getAndIncrement());

        // A new thread inherits daemon status from the thread that creates it, so the flag is
        // cleared here.
        if (thread.isDaemon()) {
            thread.setDaemon(false);
        }

        int p = priority;
        // An out-of-range priority falls back to NORM_PRIORITY rather than letting setPriority
        // throw IllegalArgumentException.
        if (p < Thread.MIN_PRIORITY || p > Thread.MAX_PRIORITY) {
            p = Thread.NORM_PRIORITY;
        }

        thread.setPriority(p);

        return thread;
    }
}
