/*
 * Reads, checks, deletes and writes whole files by path as UTF-8 text, reporting I/O failure as
 * null or false.
 */
package com.belmeno.mgpa.toolkit.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class FileUtil {
    /**
     * Null when the file is missing or unreadable.
     */
    public static String readFile(String path) {
        try {
            // Only IOException is caught, so a null path still throws.
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean isFileExsits(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean deleteFile(String path) {
        // False when the file is missing or can't be deleted; a directory is deleted only when
        // empty.
        return new File(path).delete();
    }

    public static boolean saveFile(String path, String content) {
        try {
            File file = new File(path);
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                // Missing parent folders are made first; if that fails, the write below throws an
                // IOException and false is returned.
                dir.mkdirs();
            }
            Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            LogUtil.error("save file failed: " + path, e);
            return false;
        }
    }
}
