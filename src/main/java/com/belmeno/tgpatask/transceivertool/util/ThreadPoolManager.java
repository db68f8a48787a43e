/*
 * Process-wide singleton, created at class load, that hands runnables to one shared cached thread
 * pool, which reuses idle threads and starts new ones on demand.
 */
package com.belmeno.tgpatask.transceivertool.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ThreadPoolManager {
    private static final ThreadPoolManager INSTANCE = new ThreadPoolManager();

    private final ExecutorService cached = Executors.newCachedThreadPool();

    public static ThreadPoolManager getInstance() {
        return INSTANCE;
    }

    public void executeTaskByCachedExecutor(Runnable task) {
        cached.execute(task);
    }
}
