package com.tencent.itop.httpdns.base.thread;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The SDK's threads: a growing pool for the lookups that run side by side, and one serial task thread.
 */
public final class ThreadPools {
    public static final Executor executor = Executors.newCachedThreadPool();
    public static final TaskExecutor taskExecutor = new TaskExecutor("httpdns-task");

    private ThreadPools() {
    }
}
