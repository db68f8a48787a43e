package com.tencent.up.nb.core;

/**
 * Told when a page's module has loaded; the source is the NBBaseFragment or NBBaseContainer.
 */
public interface NBCoreListener {
    void afterLoaded(boolean success, Object source);
}
