package com.tencent.up.nb.core.hippyext.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.tencent.mtt.hippy.adapter.image.HippyImageLoader;
import com.tencent.up.nb.core.utils.TLog;

import java.io.InputStream;
import java.net.URL;

/**
 * The engine's image loader: a file path, a file:// URL or an http(s) URL decoded into a
 * drawable; null when it can't be read.
 */
public class DrawableTarget implements HippyImageLoader {
    private static final String TAG = "DrawableTarget";

    @Override
    public Drawable getImage(String source) {
        if (source == null) {
            return null;
        }
        Bitmap bitmap = null;
        try {
            if (source.startsWith("http://") || source.startsWith("https://")) {
                // The stream is opened on the calling thread and closed by try-with-resources once
                // decoding ends.
                try (InputStream in = new URL(source).openStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
            } else {
                bitmap = BitmapFactory.decodeFile(source.startsWith("file://") ? source.substring(7) : source);
            }
        } catch (Exception e) {
            TLog.e(TAG, "getImage " + source + ": " + e);
        }
        // The decoders return null for data they can't decode, so that case also gives null,
        // without a log line.
        return bitmap == null ? null : new BitmapDrawable(null, bitmap);
    }
}
