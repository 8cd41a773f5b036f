package com.norvabex.sspsdk.internal;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's background worker; runs its tasks one at a time, in order.
 */
public final class WorkerExecutor {
    public static final ExecutorService instance =
            Executors.newSingleThreadExecutor(new NamedThreadFactory("worker", Thread.NORM_PRIORITY));

    private WorkerExecutor() {
    }
}
