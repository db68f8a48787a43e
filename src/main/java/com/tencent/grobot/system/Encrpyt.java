package com.tencent.grobot.system;

import com.tencent.up.nb.core.utils.MD5Util;
import com.tencent.up.nb.core.utils.TLog;

import java.io.IOException;
import java.io.InputStream;

/**
 * Hex MD5 of a text or of a stream's contents (the stream is closed); null when the stream
 * can't be read.
 */
public class Encrpyt {
    private static final String TAG = "Encrpyt";

    private Encrpyt() {
    }

    public static String md5(String text) {
        return MD5Util.getMD5(text);
    }

    public static String md5(InputStream in) {
        try {
            return MD5Util.getStreamMD5(in);
        } catch (IOException e) {
            TLog.d(TAG, "md5 read failed " + e);
            return null;
        } finally {
            try {
                in.close();
            } catch (IOException ignore) {
                // nothing left to read
            }
        }
    }
}
