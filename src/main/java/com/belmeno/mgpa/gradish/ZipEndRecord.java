/*
 * Locates the end record at the tail of a ZIP file and reads central directory fields from it as
 * little-endian values. findEndRecord reads the last bytes of the file into a buffer, and
 * findEndRecordOffset scans that buffer backwards for the record. The returned slice and absolute
 * file offset feed readCentralDirectoryOffset and readCentralDirectorySize, while hasEndSignature
 * checks a 4-byte value shortly before a given offset.
 */
package com.belmeno.mgpa.gradish;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public abstract class ZipEndRecord {

    public static void checkLittleEndian(ByteBuffer bb) {
        if (bb.order() != ByteOrder.LITTLE_ENDIAN) {
            throw new IllegalArgumentException("ByteBuffer byte order must be little endian");
        }
    }

    /**
     * Masking widens to an unsigned value: a stored short of -1 reads as 65535, and in
     * readUnsignedInt a stored int of -1 reads as 4294967295.
     */
    public static int readUnsignedShort(ByteBuffer buffer, int offset) {
        return buffer.getShort(offset) & 0xffff;
    }

    public static long readUnsignedInt(ByteBuffer buffer, int offset) {
        return buffer.getInt(offset) & 0xffffffffL;
    }

    static Pair2<ByteBuffer, Long> findEndRecord(RandomAccessFile raf) throws IOException {
        long fileSize = raf.length();
        // 22 bytes is the smallest end record, so a shorter file cannot hold one.
        if (fileSize < 22) {
            return null;
        }
        // 先按无注释查找，找不到再按最大注释长度查找
        Pair2<ByteBuffer, Long> result = searchEndRecord(raf, 0);
        if (result != null) {
            return result;
        } else {
            return searchEndRecord(raf, 65535);
        }
    }

    private static Pair2<ByteBuffer, Long> searchEndRecord(RandomAccessFile raf, int maxCommentSize) throws IOException {
        if (maxCommentSize < 0 || maxCommentSize > 65535) {
            throw new IllegalArgumentException("maxCommentSize: " + maxCommentSize);
        }
        long fileSize = raf.length();
        if (fileSize < 22) {
            return null;
        }
        // The comment limit is clamped to what the file can hold. For example, a 1000-byte file
        // with limit 65535 gives 978, which means a 1000-byte buffer read from position 0.
        maxCommentSize = (int) Math.min(maxCommentSize, fileSize - 22);
        int capacity = 22 + maxCommentSize;
        ByteBuffer buffer = ByteBuffer.allocate(capacity);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        raf.seek(fileSize - buffer.capacity());
        raf.readFully(buffer.array(), buffer.arrayOffset(), buffer.capacity());
        int eocdOffset = findEndRecordOffset(buffer);
        if (eocdOffset == -1) {
            return null;
        }
        buffer.position(eocdOffset);
        // slice() restarts at position 0 with big-endian order, so the order is set to
        // little-endian again before returning.
        ByteBuffer eocd = buffer.slice();
        eocd.order(ByteOrder.LITTLE_ENDIAN);
        // Absolute offset: in the 1000-byte example, a record found at buffer offset 970 gives
        // 1000 - 1000 + 970 = 970.
        return Pair2.of(eocd, fileSize - capacity + eocdOffset);
    }

    public static long readCentralDirectoryOffset(ByteBuffer eocd) {
        checkLittleEndian(eocd);
        // The field sits at an offset relative to eocd.position(), which is 0 for a slice from
        // findEndRecord. A buffer that is not little-endian throws IllegalArgumentException.
        return readUnsignedInt(eocd, eocd.position() + 16);
    }

    public static long readCentralDirectorySize(ByteBuffer eocd) {
        checkLittleEndian(eocd);
        return readUnsignedInt(eocd, eocd.position() + 12);
    }

    private static int findEndRecordOffset(ByteBuffer bb) {
        checkLittleEndian(bb);
        int bufferSize = bb.capacity();
        if (bufferSize < 22) {
            return -1;
        }
        int endComment = 65535;
        int max = bufferSize - 22;
        int min = Math.min(max, endComment);
        // offset is the comment length being tried, scanning backwards from the last possible
        // start. With a 40-byte buffer, offset 0 checks position 18 for an empty comment and
        // offset 5 checks position 13 for a 5-byte comment. A match therefore needs both the
        // signature and a stored comment length that reaches exactly to the buffer end.
        for (int offset = 0; offset <= min; ++offset) {
            int eocd = max - offset;
            int i = bb.getInt(eocd);
            if (i == 101010256 && readUnsignedShort(bb, eocd + 4 + 16) == offset) {
                return eocd;
            }
        }
        return -1;
    }


    // 检查 ZIP64 EOCD locator 签名
    public static final boolean hasEndSignature(RandomAccessFile file, long cdOffset) throws IOException {
        // Looks 20 bytes before cdOffset and returns false rather than seeking to a negative
        // position. The check moves the file pointer and reads with RandomAccessFile.readInt,
        // which is big-endian.
        long pos = cdOffset - 4 - 16;
        if (pos < 0) {
            return false;
        }
        file.seek(pos);
        return (file.readInt() == 1347094023) ? true : false;
    }

}
