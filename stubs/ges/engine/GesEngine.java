package ges.engine;

/**
 * Stand-in for the native game engine that drives the community ges bridge
 * (com.sybenex.sdk.community.ges.CommunityThirdPartySupport): it loads the engine's library
 * (stubs/native/gesengine.c, libgesengine) as the engine does before it creates the bridge, and
 * reads back the bridge callbacks that the library received.
 */
public final class GesEngine {
    private static boolean loaded;

    private GesEngine() {
    }

    public static synchronized void load() {
        if (!loaded) {
            System.loadLibrary("gesengine");
            loaded = true;
        }
    }

    /** The callbacks received since the last call, one "name args" line each. */
    public static native String takeEvents();
}
