/*
 * Static helpers for checking, sizing, creating, deleting and zipping files by path, plus picking
 * the app's files folder. Directory creation, zipping and deletion report failure as false rather
 * than throwing.
 */
package com.belmeno.tgpatask.transceivertool.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class FileUtil {
    public static boolean checkFileExsits(String path) {
        // False for null, a missing path or a directory, because isFile is true only for regular
        // files.
        return path != null && new File(path).isFile();
    }

    public static long getFileSize(String path) {
        // A missing file reads as 0 bytes, so size alone can't tell an absent file from an empty
        // one.
        return new File(path).length();
    }

    /** The app's external files folder, else its internal one. */
    public static String getExFileDir(Context context) {
        // getExternalFilesDir returns null when shared storage isn't available, hence the internal
        // fallback.
        File dir = context.getExternalFilesDir(null);
        return (dir != null ? dir : context.getFilesDir()).getAbsolutePath();
    }

    public static boolean createDirs(String path) {
        File dir = new File(path);
        // True when the folder already exists as well as when mkdirs creates it along with any
        // missing parents.
        return dir.isDirectory() || dir.mkdirs();
    }

    /** Zips one file under its own name. */
    public static boolean compress(String src, String zip) {
        File source = new File(src);
        // An existing file at zip is truncated and replaced, and the single entry holds only the
        // source's name, with no folder path.
        try (InputStream in = new FileInputStream(source);
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry(source.getName()));
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            out.closeEntry();
            return true;
        } catch (Exception e) {
            LogUtil.e("TGPATask", "compress failed: " + e);
            return false;
        }
    }

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }
}
