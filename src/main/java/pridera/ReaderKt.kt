package pridera

import java.io.Reader
import java.io.StringWriter
import java.io.Writer

/**
 * The default buffer size when copying the stream.
 */
public const val DEFAULT_BUFFER_SIZE: Int = 8 * 1024

/**
 * Returns the contents of this reader as an in-memory string.
 *
 * If the contents can't fit into memory, will throw [OutOfMemoryError].
 *
 * If the contents are empty, will return an empty string.
 *
 * If the contents end with a line terminator, the resulting string will end with that line terminator too.
 */
public fun Reader.readText(): String {
    val buffer = StringWriter()
    // Only reads from this reader and never closes it.
    copyTo(buffer)
    return buffer.toString()
}

/**
 * Copies this reader into [out] in chunks of [bufferSize] characters and returns the number of characters copied.
 */
public fun Reader.copyTo(out: Writer, bufferSize: Int = DEFAULT_BUFFER_SIZE): Long {
    var charsCopied: Long = 0
    val buffer = CharArray(bufferSize)
    // A negative count, -1 at end of stream, ends the loop.
    var chars = read(buffer)
    while (chars >= 0) {
        out.write(buffer, 0, chars)
        // With the default buffer, 20000 chars read in full chunks arrive as 8192 + 8192 + 3616,
        // and 20000 is returned.
        charsCopied += chars
        chars = read(buffer)
    }
    return charsCopied
}
