package pridera

import java.io.File
import java.io.InputStreamReader
import java.nio.charset.Charset

/**
 * Reads the whole file into memory. The stream is closed even if reading throws.
 */
public fun File.readText(charset: Charset = Charsets.UTF_8): String = InputStreamReader(this.inputStream(), charset).use { it.readText() }

/**
 * Creates a new file or overwrites an existing file with specified bytes.
 */
public fun File.writeBytes(array: ByteArray): Unit = outputStream().use { it.write(array) }

/**
 * Creates a new file or overwrites an existing file with specified text.
 */
public fun File.writeText(text: String, charset: Charset = Charsets.UTF_8): Unit = writeBytes(text.toByteArray(charset))
