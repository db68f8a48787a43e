/*
 * Reads an entire input stream into a UTF-8 string by copying it through a 1 KB buffer into an
 * in-memory byte stream. It returns null if reading throws IOException. The input stream is closed
 * in every case.
 */
package com.tencent.grobot.system;

import com.tencent.up.nb.core.utils.TLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class Texts {
    private static final String TAG = "Texts";

    private Texts() {
    }

    public static String read(InputStream stream) {
        String data = null;
        try {
            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len = 0;
            while ((len = stream.read(buf)) != -1) {
                bs.write(buf, 0, len);
            }
            // Decoding happens only after the last chunk, so a multi-byte UTF-8 character split
            // across two buffer reads still decodes correctly.
            data = new String(bs.toString(StandardCharsets.UTF_8.name()));
            try {
                bs.close();
            } catch (IOException ee) {
                TLog.d(TAG, "read closing bs failed"+ee);
            }
            TLog.d(TAG, "read done.");
        } catch (IOException e) {
            TLog.d(TAG, "read failed"+e);
        } finally {
            try {
                stream.close();
            } catch (IOException ee) {
                TLog.d(TAG, "read closing is failed"+ee);
            }
        }
        return data;
    }
}
