/*
 * Checks the text I/O and close helpers as Java sees them. A UTF-8 write then read must
 * round-trip. copyTo must copy a 20000-char reader in full and return that count. use must close
 * the resource and rethrow the block's own exception, with the close failure attached to it.
 * closeFinally with a null cause must throw the close failure itself.
 */
package pridera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrideraIoTest {
    @Test
    public void writesReadsAndCopiesText() throws Exception {
        File file = File.createTempFile("pridera", ".txt");
        // The non-ASCII "é" makes the round trip depend on the charset being applied on both write
        // and read.
        FileReadWriteKtKt.writeText(file, "héllo\nworld", StandardCharsets.UTF_8);
        assertEquals("héllo\nworld", FileReadWriteKtKt.readText(file, StandardCharsets.UTF_8));

        StringBuilder text = new StringBuilder();
        // i % 26 cycles the letters, so i = 27 appends 'b'.
        for (int i = 0; i < 20000; i++) text.append((char) ('a' + i % 26));
        StringWriter out = new StringWriter();
        // copyTo reports the number of chars copied as a long.
        assertEquals(20000L, ReaderKtKt.copyTo(new StringReader(text.toString()), out, ReaderKtKt.DEFAULT_BUFFER_SIZE));
        assertEquals(text.toString(), out.toString());
        assertEquals("", ReaderKtKt.readText(new StringReader("")));
    }

    @Test
    public void useClosesAndKeepsTheBlockFailure() {
        // A one-element array lets the lambda set the flag, since captured locals must be
        // effectively final.
        boolean[] closed = {false};
        Closeable failingClose = () -> { closed[0] = true; throw new IOException("close"); };
        RuntimeException blockError = new RuntimeException("block");
        try {
            CloseableKtKt.use(failingClose, c -> { throw blockError; });
            fail();
        } catch (RuntimeException e) {
            assertSame(blockError, e);
            // The close failure is kept as a suppressed exception, not thrown in place of the
            // block's.
            assertEquals("close", e.getSuppressed()[0].getMessage());
        }
        assertTrue(closed[0]);
        try {
            // With no cause to attach to, the close failure is thrown as is.
            CloseableKtKt.closeFinally(failingClose, null);
            fail();
        } catch (Exception e) {
            assertTrue(e instanceof IOException);
            assertEquals("close", e.getMessage());
        }
    }
}
