package com.tencent.itop.httpdns.base.thread;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * One thread that runs tasks in order, now or after a delay; a delayed task can be cancelled until it runs.
 */
public final class TaskExecutor {
    private final ScheduledThreadPoolExecutor executor;
    private final Map<Runnable, ScheduledFuture<?>> scheduled = new HashMap<>();

    TaskExecutor(final String name) {
        executor = new ScheduledThreadPoolExecutor(1, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, name);
                thread.setDaemon(true);
                return thread;
            }
        });
        executor.setRemoveOnCancelPolicy(true);
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }

    public void schedule(final Runnable task, long delayMs) {
        // Held while scheduling, so a task due at once drops its entry only after it was put.
        synchronized (scheduled) {
            scheduled.put(task, executor.schedule(new Runnable() {
                @Override
                public void run() {
                    synchronized (scheduled) {
                        scheduled.remove(task);
                    }
                    task.run();
                }
            }, delayMs, TimeUnit.MILLISECONDS));
        }
    }

    public void cancel(Runnable task) {
        ScheduledFuture<?> future;
        synchronized (scheduled) {
            future = scheduled.remove(task);
        }
        if (future != null) {
            future.cancel(false);
        }
    }
}
