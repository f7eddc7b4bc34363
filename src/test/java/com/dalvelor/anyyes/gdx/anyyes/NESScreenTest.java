/*
 * Checks that a ROM cut off after its header leaves NESScreen flagged with an error message, not a
 * thrown exception.
 */
package com.dalvelor.anyyes.gdx.anyyes;

import static org.junit.Assert.*;

import com.badlogic.gdx.files.FileHandle;
import com.dalvelor.vnand.VNAnd;
import com.dalvelor.vnand.screens.Headless;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;

public class NESScreenTest {

    @Test
    public void aCutOffRomGivesAMessageToShow() throws Exception {
        Headless.start();
        File dir = Files.createTempDirectory("vnand").toFile();
        VNAnd.vnand_root = new FileHandle(dir);
        FileHandle rom = new FileHandle(new File(dir, "cut.nes"));
        // The header asks for 2 PRG and 1 CHR bank, 32k + 8k, but only three body bytes follow, so
        // reading runs into end of stream.
        rom.writeBytes(new byte[] {'N', 'E', 'S', 0x1A, 2, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 2, 3}, false);
        NESScreen screen = new NESScreen(null, null, rom, false);
        assertTrue(screen.error);
        assertEquals("java.io.EOFException", screen.error_message);
    }
}
