/*
 * Base for pack loaders. A subclass implements request, asks its server using gameId, openId and
 * isDebug, and reports through callListener to the listener set last.
 */
package com.tencent.grobot.pack;

/**
 * Asks a pack server which pack a game should run and tells the listener.
 */
public abstract class IPackLoader {
    protected final String gameId;
    protected final String openId;
    protected final boolean isDebug;
    private PackListener listener;

    public IPackLoader(String gameId, String openId, boolean isDebug) {
        this.gameId = gameId;
        this.openId = openId;
        this.isDebug = isDebug;
    }

    public void listener(PackListener listener) {
        this.listener = listener;
    }

    /**
     * With no listener set the result is dropped silently, so listener should be called before
     * request.
     */
    protected void callListener(int code, PackageInfo info, boolean forced) {
        if (listener != null) {
            listener.onReceivePackInfo(this, code, info, forced);
        }
    }

    public abstract void request();
}
