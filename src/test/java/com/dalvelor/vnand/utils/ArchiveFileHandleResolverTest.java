/*
 * Checks that ArchiveFileHandleResolver, built on an open ZipFile, turns an entry path into a
 * FileHandle that reports the entry's existence, size and base name and can be read more than
 * once.
 */
package com.dalvelor.vnand.utils;

import static org.junit.Assert.*;

import com.badlogic.gdx.files.FileHandle;
import com.dalvelor.anyyes.TestROM;
import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipFile;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ArchiveFileHandleResolverTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void resolvesTheNamedEntryOfTheZip() throws Exception {
        File zf = tmp.newFile("sound.zip");
        // The two entries hold 3 and 5 bytes, so the length of 5 checked below shows the handle
        // reads sound/b.ogg.
        Files.write(zf.toPath(), TestROM.zip("sound/a.wav", "aaa".getBytes(), "sound/b.ogg", "hello".getBytes()));
        try (ZipFile zip = new ZipFile(zf)) {
            ArchiveFileHandleResolver resolver = new ArchiveFileHandleResolver(zip);
            FileHandle fh = resolver.resolve("sound/b.ogg");
            assertTrue(fh.exists());
            assertEquals(5, fh.length());
            assertEquals("b.ogg", fh.name());
            // Each read opens the entry afresh
            assertEquals("hello", fh.readString());
            assertEquals("hello", fh.readString());
            // A path with no matching entry still yields a handle, one that reports it does not
            // exist.
            assertFalse(resolver.resolve("sound/c.ogg").exists());
        }
    }
}
