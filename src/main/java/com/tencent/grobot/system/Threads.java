/*
 * Process-wide threading helpers built on a lazily created singleton held in a nested class. Two
 * Android HandlerThreads, one for network work and one for background IO, are started on first
 * request and then reused. Their creation is guarded by a shared lock with a check before and
 * inside the lock. A main-looper Handler is created together with the singleton. The thread
 * factory names pooled threads and runs them as non-daemon threads at minimum priority.
 */
package com.tencent.grobot.system;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class Threads {
    private Handler networkThreadHandler;
    private Handler bgThreadHandler;
    private final Object lock = new Object();
    /**
     * Built when the Holder class first initializes INSTANCE, so every caller shares one
     * main-looper Handler.
     */
    private final Handler mainThreadHandler = new Handler(Looper.getMainLooper());
    private HandlerThread networkThread;
    private HandlerThread bgThread;

    private Threads() {
        this.networkThreadHandler = null;
        this.networkThread = null;
        this.bgThreadHandler = null;
        this.bgThread = null;
    }

    public static Handler networkThread() {
        if (Holder.INSTANCE.networkThreadHandler == null) {
            // The second null check inside the lock stops two racing callers from each starting a
            // thread.
            synchronized (Holder.INSTANCE.lock) {
                if (Holder.INSTANCE.networkThreadHandler == null) {
                    Holder.INSTANCE.networkThread = new HandlerThread("grobot-network");
                    // The thread must be started before getLooper, which waits for the thread to
                    // prepare its looper.
                    Holder.INSTANCE.networkThread.start();
                    Holder.INSTANCE.networkThreadHandler = new Handler(Holder.INSTANCE.networkThread.getLooper());
                }
            }
        }
        return Holder.INSTANCE.networkThreadHandler;
    }


    public static Handler bgThread() {
        if (Holder.INSTANCE.bgThreadHandler == null) {
            synchronized (Holder.INSTANCE.lock) {
                if (Holder.INSTANCE.bgThreadHandler == null) {
                    Holder.INSTANCE.bgThread = new HandlerThread("grobot-io");
                    Holder.INSTANCE.bgThread.start();
                    Holder.INSTANCE.bgThreadHandler = new Handler(Holder.INSTANCE.bgThread.getLooper());
                }
            }
        }
        return Holder.INSTANCE.bgThreadHandler;
    }

    public static Handler mainThread() {
        return Holder.INSTANCE.mainThreadHandler;
    }

    public static ThreadFactory threadFactory(final String name) {
        return new ThreadFactoryImpl(name);
    }

    /**
     * The JVM initializes the nested class on first use of INSTANCE, which gives one lazily
     * created instance without extra locking.
     */
    private static final class Holder {
        static final Threads INSTANCE = new Threads();
    }

    private static class ThreadFactoryImpl implements ThreadFactory {
        /**
         * This counter is static, so each factory created gets the next pool number. For example,
         * the first two calls yield "grobot-x-0" and then "grobot-x-1".
         */
        private static final AtomicInteger sPoolName = new AtomicInteger(0);
        private final AtomicInteger threadNumber;
        private final ThreadGroup group;
        private final String namePrefix;

        ThreadFactoryImpl(String name) {
            this.threadNumber = new AtomicInteger(1);
            SecurityManager sm = System.getSecurityManager();
            this.group = sm != null ? sm.getThreadGroup() : Thread.currentThread().getThreadGroup();
            this.namePrefix = "grobot-" + name + "-" + sPoolName.getAndIncrement();
        }

        @Override
        public Thread newThread(Runnable r) {
            // The thread number is appended to the prefix with no separator, so threads from
            // prefix "grobot-io-0" are named "grobot-io-01", "grobot-io-02" and so on. A stack
            // size of 0 requests no specific size.
            Thread t = new Thread(this.group, r, this.namePrefix + this.threadNumber.getAndIncrement(), 0L);
            if (t.isDaemon()) {
                t.setDaemon(false);
            }
            if (t.getPriority() != Thread.MIN_PRIORITY) {
                t.setPriority(Thread.MIN_PRIORITY);
            }
            return t;
        }
    }
}
