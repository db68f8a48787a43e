/*
 * Saves a Drawable as a PNG image in the shared image collection through MediaStore. savePhoto
 * first turns the drawable into a bitmap, then inserts an image row and streams the compressed
 * bytes into it. Any failure after the insert deletes that row again, so no empty image entry is
 * left behind.
 */
package com.tencent.grobot.photo;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.ContextCompat;

import com.tencent.up.nb.core.utils.TLog;

import java.io.OutputStream;

/**
 * Saves a photo to the gallery (MediaStore, Pictures/GRobot, PNG). From Android 10 on no
 * permission is needed; before, writing external storage is.
 */
public class SavePhotoDelegate {
    private static final String TAG = "SavePhotoDelegate";
    private static final int REQUEST_CODE = 101;
    private final Context context;

    public SavePhotoDelegate(Context context) {
        this.context = context;
    }

    public boolean checkStoragePermission() {
        // From Android 10 an app can add its own images to MediaStore without a storage
        // permission, so the check passes there whatever was granted.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                || ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public void requestStoragePermission() {
        // Asking needs an Activity; with any other context, or when the permission is already
        // granted, nothing is requested.
        if (!checkStoragePermission() && context instanceof Activity) {
            ((Activity) context).requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE);
        }
    }

    public boolean isAvailable() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                || Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public boolean savePhoto(Drawable drawable, String name) {
        Bitmap bitmap = toBitmap(drawable);
        if (bitmap == null) {
            return false;
        }
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        // ".png" is appended here, so name is given without an extension.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name + ".png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // MediaStore supports RELATIVE_PATH only from Android 10; earlier versions place the
            // file themselves.
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/GRobot");
        }
        Uri uri = null;
        try {
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return false;
            }
            try (OutputStream out = resolver.openOutputStream(uri)) {
                // A null stream or a failed compress would leave the inserted row empty, so it is
                // deleted before returning false.
                if (out == null || !bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                    resolver.delete(uri, null, null);
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            TLog.e(TAG, "savePhoto failed " + e);
            if (uri != null) {
                resolver.delete(uri, null, null);
            }
            return false;
        }
    }

    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // Drawables without an intrinsic size, such as a plain color, report -1 and give no bitmap
        // to draw into.
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
