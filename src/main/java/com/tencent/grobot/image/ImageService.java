/*
 * Loads an image for an ImageView in stages. It first checks a memory cache keyed by url and
 * width. For http(s) it then checks a disk file named by the URL's md5, downloading to a .temp
 * file when the disk file is missing. Decoding runs on the background thread and delivery on the
 * main thread. The wanted map records the latest url each view asked for, and deliver drops any
 * result whose url no longer matches. load sets drawables on the view directly, so it belongs on
 * the main thread.
 */
package com.tencent.grobot.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.tencent.grobot.core.IService;
import com.tencent.grobot.system.Encrpyt;
import com.tencent.grobot.system.HTTPS;
import com.tencent.grobot.system.Threads;

import java.io.File;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Images for image views: a file path, file:// URL or http(s) URL (downloaded once into the cache
 * directory), decoded (down to width px when width > 0), kept in memory and set on the view. The
 * placeholder shows meanwhile, the error drawable when the image can't be had. A view asked for
 * another image in between keeps the later one.
 */
public class ImageService implements IService {

    public interface Listener {
        void onImage(String url, Drawable drawable);
    }

    /**
     * LruCache's default sizeOf counts entries, so 32 is a number of bitmaps whatever their byte
     * size.
     */
    private final LruCache<String, Bitmap> memory = new LruCache<>(32);
    /**
     * Weak keys let a view that is gone be collected without being removed here. The map is locked
     * because deliver reads it from main-thread posts that run after load.
     */
    private final Map<ImageView, String> wanted = new WeakHashMap<>();

    public void load(Context context, final String url, Drawable placeholder, final Drawable error, final int width,
                     final ImageView target, final Listener listener) {
        synchronized (wanted) {
            wanted.put(target, url);
        }
        // The key joins url and width, for example "a.png#200", so the same image at another width
        // is decoded and cached separately.
        Bitmap cached = TextUtils.isEmpty(url) ? null : memory.get(url + "#" + width);
        if (cached != null) {
            // A memory hit is delivered at once, without showing the placeholder.
            deliver(url, new BitmapDrawable(context.getResources(), cached), target, listener);
            return;
        }
        if (placeholder != null) {
            target.setImageDrawable(placeholder);
        }
        if (TextUtils.isEmpty(url)) {
            deliver(url, error, target, listener);
            return;
        }
        final Context app = context.getApplicationContext();
        if (url.startsWith("http://") || url.startsWith("https://")) {
            File dir = new File(app.getCacheDir(), "grobot_images");
            dir.mkdirs();
            // md5 of the URL gives one file per URL, so later loads of the same URL reuse the file
            // without going to the network.
            final File file = new File(dir, Encrpyt.md5(url));
            if (file.isFile()) {
                decodeLater(app, url, file, width, error, target, listener);
            } else {
                // Downloading to path + ".temp" and renaming only on success keeps a partial file
                // from ever sitting under the final name that isFile checks.
                HTTPS.download(url, file.getPath() + ".temp", new HTTPS.Listener() {
                    @Override
                    public void onHttpResponse(int code, String path) {
                        // Only a finished download goes into the cache; a failed one leaves none, so the next load asks again.
                        if (code == 0) {
                            new File(path).renameTo(file);
                        } else {
                            new File(path).delete();
                        }
                        // After a failed download the final file doesn't exist, so decode returns
                        // null and the error drawable is delivered.
                        decodeLater(app, url, file, width, error, target, listener);
                    }
                });
            }
        } else {
            decodeLater(app, url, new File(url.startsWith("file://") ? url.substring("file://".length()) : url),
                    width, error, target, listener);
        }
    }

    private void decodeLater(final Context context, final String url, final File file, final int width,
                             final Drawable error, final ImageView target, final Listener listener) {
        Threads.bgThread().post(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = decode(file, width);
                Drawable drawable = error;
                if (bitmap != null) {
                    // Only a successful decode is cached, so a file that failed to decode is tried
                    // again on the next load.
                    memory.put(url + "#" + width, bitmap);
                    drawable = new BitmapDrawable(context.getResources(), bitmap);
                }
                final Drawable result = drawable;
                // The result is posted back so the view is touched only on the main thread.
                Threads.mainThread().post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(url, result, target, listener);
                    }
                });
            }
        });
    }

    private static Bitmap decode(File file, int width) {
        if (!file.isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (width > 0) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), options);
            options.inSampleSize = 1;
            // Halves while the next halving still stays at or above width. For example, with
            // outWidth 1000 and width 200: 500 ≥ 200 gives 2, 250 ≥ 200 gives 4, and 125 < 200
            // stops there, decoding about 250 px wide.
            while (options.outWidth / (options.inSampleSize * 2) >= width) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
        }
        // When width ≤ 0 the bounds pass is skipped and the full-size image is decoded. A file
        // BitmapFactory can't read gives null.
        return BitmapFactory.decodeFile(file.getPath(), options);
    }

    private void deliver(String url, Drawable drawable, ImageView target, Listener listener) {
        synchronized (wanted) {
            // TextUtils.equals also matches two nulls. A view whose latest request was for another
            // url ignores this result.
            if (!TextUtils.equals(wanted.get(target), url)) {
                return;
            }
        }
        // A null drawable, when no error drawable was given, leaves whatever the view shows, yet
        // the listener is still told, with null.
        if (drawable != null) {
            target.setImageDrawable(drawable);
        }
        if (listener != null) {
            listener.onImage(url, drawable);
        }
    }
}
