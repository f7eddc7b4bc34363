/*
 * Checks that closing a NoCloseZipInputStream leaves the wrapped stream open, while reading
 * entries through it still works.
 */
package com.dalvelor.vnand.utils;

import static org.junit.Assert.*;

import com.dalvelor.anyyes.TestROM;
import java.io.ByteArrayInputStream;
import java.util.zip.ZipInputStream;
import org.junit.Test;

public class NoCloseZipInputStreamTest {

    @Test
    public void closeLeavesTheWrappedStreamOpen() throws Exception {
        // A one-element array lets the anonymous subclass record the close call, since a captured
        // local cannot be reassigned.
        final boolean[] closed = {false};
        ByteArrayInputStream file = new ByteArrayInputStream(TestROM.zip("a.nes", new byte[] {1, 2})) {
            @Override
            public void close() {
                closed[0] = true;
            }
        };
        ZipInputStream zip = new NoCloseZipInputStream(file);
        assertEquals("a.nes", zip.getNextEntry().getName());
        assertEquals(1, zip.read());
        zip.close();
        assertFalse(closed[0]);
    }
}
