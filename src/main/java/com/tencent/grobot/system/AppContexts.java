/*
 * Keeps one context per TYPE_ constant in a process-wide table, each held through a weak reference
 * so that registering it does not keep it alive. Callers register with put, and lookups fall back
 * to the Unity player's current activity when no registered context is available.
 */
package com.tencent.grobot.system;

import android.content.Context;
import android.util.SparseArray;

import com.unity3d.player.UnityPlayer;

import java.lang.ref.WeakReference;

public class AppContexts {
    public static final int TYPE_HOST = 0; // context of host activity
    public static final int TYPE_APP = 1; // context of app
    public static final int TYPE_CORE = 2; // context of core

    private static final class Holder {
        static final AppContexts INSTANCE = new AppContexts();
    }

    /**
     * An entry stays after its context is collected, so get returns null for that type until
     * delete, cleanup or a new put replaces it.
     */
    private final SparseArray<WeakReference<Context>> ctxs = new SparseArray<>();

    public static Context get(int type) {
        Context ctx = null;
        final WeakReference<Context> wr = Holder.INSTANCE.ctxs.get(type);
        if (null != wr) {
            ctx = wr.get();
        }
        return ctx;
    }

    /**
     * Tries the host context, then the app context, then the Unity activity, so the result can be
     * an application context rather than an activity; hostActivity skips the TYPE_APP step.
     */
    public static Context host() {
        Context ctx = get(TYPE_HOST);
        if (null != ctx) {
            return ctx;
        }
        ctx = get(TYPE_APP);
        if (null != ctx) {
            return ctx;
        }
        return UnityPlayer.currentActivity;
    }

    public static Context hostActivity() {
        Context ctx = get(TYPE_HOST);
        if (null != ctx) {
            return ctx;
        }
        return UnityPlayer.currentActivity;
    }

    public static void cleanup() {
        Holder.INSTANCE.ctxs.clear();
    }

    public static void delete(int type) {
        Holder.INSTANCE.ctxs.remove(type);
    }

    public static void put(int type, Context ctx) {
        Holder.INSTANCE.ctxs.put(type, new WeakReference<>(ctx));
    }

    private AppContexts() {}
}
