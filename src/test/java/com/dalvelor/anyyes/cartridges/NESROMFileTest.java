/*
 * Checks that NESROMFile reads an iNES image built by TestROM (bank counts, a mapper split across
 * two header nibbles, flag bits and the 512-byte trainer) and that it finds the ROM inside a zip
 * stream.
 */
package com.dalvelor.anyyes.cartridges;

import static org.junit.Assert.*;

import com.dalvelor.anyyes.TestROM;
import java.io.ByteArrayInputStream;
import java.util.zip.ZipInputStream;
import org.junit.Test;

public class NESROMFileTest {

    @Test
    public void parsesHeaderMapperAndSkipsTrainer() throws Exception {
        // Mapper $A5 puts 5 in the high nibble of flags 6 and $A0 in flags 7, so the parser must
        // join both nibbles.
        TestROM rom = new TestROM(0xA5, 2);
        rom.flags6 = 1;
        // A trainer sets bit 2 of flags 6 and precedes PRG, so reading PRG at offset 0 as $EA
        // shows that the trainer was skipped.
        rom.trainer = new byte[512];
        rom.trainer[0] = 0x55;
        rom.code(0, 0xEA, 0x4C);
        rom.chr[0] = 0x33;
        NESROMFile file = new NESROMFile(new ByteArrayInputStream(rom.build()));
        assertEquals(2, file.prg_rom_chunk_size);
        assertEquals(1, file.chr_rom_chunk_size);
        assertEquals(0xA5, file.mapper);
        assertFalse(file.corrupt_header);
        assertEquals(1, file.getFlag(6, 0));
        assertTrue(file.hasTrainer());
        assertEquals(0x55, file.trainer[0]);
        // Two 16k banks: 2 * $4000 = $8000 bytes.
        assertEquals(0x8000, file.prg_rom.length);
        assertEquals((byte)0xEA, file.prg_rom[0]);
        assertEquals(0x33, file.chr_rom[0]);
    }

    @Test
    public void zipConstructorFindsTheNesEntryWhateverDotsItsNameHas() throws Exception {
        TestROM rom = new TestROM(2, 1);
        rom.code(0, 0xA9);
        // The ROM is the second entry, after a readme, and its name holds several dots, so only
        // the final extension can mark it.
        byte[] zip = TestROM.zip("readme.txt", "hello".getBytes(), "Super Game (v1.1).nes", rom.build());
        NESROMFile file = new NESROMFile(new ZipInputStream(new ByteArrayInputStream(zip)));
        assertEquals(2, file.mapper);
        assertEquals((byte)0xA9, file.prg_rom[0]);
    }
}
