/*
 * Finds the value stored under one id in an APK's signing block. The ZIP end record gives the
 * central directory offset, and a 24-byte footer just before that offset must carry the magic. The
 * length-prefixed pairs are then walked until the id matches; any inconsistency or I/O error gives
 * null.
 */
package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.toolkit.util.LogUtil;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Reads one id-value pair from the APK Signing Block, which sits just before the ZIP central
 * directory: size (8), pairs of (length 8, id 4, value), size (8), magic "APK Sig Block 42".
 */
public final class ApkChannelReader {
    private static final long MAGIC_LO = 0x20676953204b5041L; // "APK Sig "
    private static final long MAGIC_HI = 0x3234206b636f6c42L; // "Block 42"

    /**
     * Null when the file has no signing block or no pair with this id.
     */
    public static String readChannel(File apk, int id) {
        try (RandomAccessFile raf = new RandomAccessFile(apk, "r")) {
            Pair2<ByteBuffer, Long> eocd = ZipEndRecord.findEndRecord(raf);
            if (eocd == null) {
                return null;
            }
            long cdOffset = ZipEndRecord.readCentralDirectoryOffset(eocd.getFirst());
            if (cdOffset < 32) {
                return null;
            }
            ByteBuffer footer = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN);
            raf.seek(cdOffset - 24);
            raf.readFully(footer.array());
            if (footer.getLong(8) != MAGIC_LO || footer.getLong(16) != MAGIC_HI) {
                return null;
            }
            long blockSize = footer.getLong(0);
            // The size counts everything after the leading 8-byte size field, e.g. cdOffset 10000
            // and blockSize 1000 give blockStart 10000 - 1000 - 8 = 8992.
            long blockStart = cdOffset - blockSize - 8;
            if (blockSize < 24 || blockStart < 0 || blockSize > Integer.MAX_VALUE) {
                return null;
            }
            // Reads the pairs plus the 8-byte trailing size, stopping before the magic; those
            // final 8 bytes are fewer than 12, so the loop never reads them as a pair.
            ByteBuffer block = ByteBuffer.allocate((int) (blockSize - 16)).order(ByteOrder.LITTLE_ENDIAN);
            raf.seek(blockStart + 8);
            raf.readFully(block.array());
            while (block.remaining() >= 12) {
                long length = block.getLong();
                // length covers the 4-byte id and the value; a length running past the buffer
                // means a corrupt block.
                if (length < 4 || length > block.remaining()) {
                    return null;
                }
                int pairId = block.getInt();
                int valueLength = (int) (length - 4);
                if (pairId == id) {
                    return new String(block.array(), block.position(), valueLength, StandardCharsets.UTF_8);
                }
                block.position(block.position() + valueLength);
            }
        } catch (Exception e) {
            LogUtil.error("read apk channel failed", e);
        }
        return null;
    }
}
