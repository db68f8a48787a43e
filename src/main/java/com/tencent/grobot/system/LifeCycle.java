/*
 * Broadcasts host pause and resume events to every registered Listener in registration order. The
 * list is guarded by a private lock, but callbacks run outside it on a snapshot, so a listener can
 * call put or remove during a callback without deadlock, and the change applies from the next
 * event.
 */
package com.tencent.grobot.system;

import java.util.ArrayList;
import java.util.List;

public class LifeCycle {
    public interface Listener {
        void onPause(boolean finish);
        void onResume(boolean restart);
    }

    private static final class Holder {
        static final LifeCycle INSTANCE = new LifeCycle();
    }

    /**
     * Duplicates are allowed; remove drops only the first matching entry.
     */
    private final List<Listener> listeners = new ArrayList<>();
    private final Object lock = new Object();

    public static void pause(boolean finish) {
        List<Listener> ls = new ArrayList<>();
        synchronized (Holder.INSTANCE.lock) {
            ls.addAll(Holder.INSTANCE.listeners);
        }
        for (Listener l : ls) {
            l.onPause(finish);
        }
    }

    public static void put(Listener listener) {
        synchronized (Holder.INSTANCE.lock) {
            Holder.INSTANCE.listeners.add(listener);
        }
    }

    public static void remove(Listener listener) {
        synchronized (Holder.INSTANCE.lock) {
            Holder.INSTANCE.listeners.remove(listener);
        }
    }

    public static void resume(boolean restart) {
        List<Listener> ls = new ArrayList<>();
        synchronized (Holder.INSTANCE.lock) {
            ls.addAll(Holder.INSTANCE.listeners);
        }
        for (Listener l : ls) {
            l.onResume(restart);
        }
    }

    private LifeCycle() {}
}
