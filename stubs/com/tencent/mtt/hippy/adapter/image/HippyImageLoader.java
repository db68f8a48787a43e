// Stand-in for the Hippy JS engine (an engine no served package gives): it runs no JS; see HippyEngine.
package com.tencent.mtt.hippy.adapter.image;

import android.graphics.drawable.Drawable;

/** Gives the engine's image views a drawable for a source (file path, file:// or http(s) URL, asset). */
public interface HippyImageLoader {
    Drawable getImage(String source);
}
