// Stand-in for the Hippy JS engine (an engine no served package gives): it runs no JS; see HippyEngine.
package com.tencent.mtt.hippy.modules;

/** The answer of a native method to its JS caller; as in JS, only the first resolve or reject counts. */
public class Promise {
    private boolean settled;
    private boolean resolved;
    private Object value;

    public void resolve(Object value) {
        settle(true, value);
    }

    public void reject(Object error) {
        settle(false, error);
    }

    private synchronized void settle(boolean ok, Object result) {
        if (!settled) {
            settled = true;
            resolved = ok;
            value = result;
            notifyAll();
        }
    }

    public synchronized boolean isSettled() {
        return settled;
    }

    public synchronized boolean isResolved() {
        return settled && resolved;
    }

    /** The resolved value or the rejection. */
    public synchronized Object getValue() {
        return value;
    }

    /** Waits up to timeoutMs for the native side to settle (its work may go to other threads). */
    public synchronized boolean await(long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!settled && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        return settled;
    }
}
