package com.syrotro.gcloud.msdk.pixui.core.common;

import com.syrotro.gcloud.msdk.pixui.core.tools.MSDKLog;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * File helpers of the part.
 */
public final class MSDKFile {

    private MSDKFile() {
    }

    /** The whole file's bytes, or null when the path is empty or the file can't be read. */
    public static byte[] readFileWithReturnByte(String path) {
        if (path == null || path.isEmpty()) {
            return null;
        }
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            MSDKLog.e("", "read " + path + " failed: " + e.getMessage());
            return null;
        }
    }
}
