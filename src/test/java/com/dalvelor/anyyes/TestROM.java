package com.dalvelor.anyyes;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Builds small iNES images for the tests: one 16k PRG bank (mirrored at $C000 on mapper 0)
 * whose program starts at $8000, with the RESET vector pointing there.
 */
public class TestROM {
    /**
     * Header fields; build() writes them as they stand when called.
     */
    public int mapper;
    public int flags6;
    public int prg_banks = 1;
    /**
     * Read by the constructor to size chr. Change it later and only the header count changes, so
     * keep it equal to chr.length / 0x2000.
     */
    public int chr_banks = 1;
    public byte[] trainer;
    public final byte[] prg;
    public final byte[] chr;

    public TestROM(int mapper, int prg_banks) {
        this.mapper = mapper;
        this.prg_banks = prg_banks;
        prg = new byte[0x4000 * prg_banks];
        chr = new byte[0x2000 * chr_banks];
        // RESET and NMI/IRQ vectors of the last bank point at $8000 of the first bank
        setVector(0xFFFA, 0x8000);
        setVector(0xFFFC, 0x8000);
        setVector(0xFFFE, 0x8000);
    }

    /** Writes little-endian vector at a CPU address of the last bank ($C000-$FFFF). */
    public TestROM setVector(int address, int target) {
        // Address must lie in $C000-$FFFF. With 2 banks, $FFFC lands at 0x8000 - 0x4000 + 0x3FFC =
        // 0x7FFC.
        int at = prg.length - 0x4000 + (address - 0xC000);
        prg[at] = (byte)(target & 0xFF);
        prg[at + 1] = (byte)(target >> 8);
        return this;
    }

    /** Places code (given as ints 0-255) at an offset of PRG ROM. */
    public TestROM code(int prg_offset, int... bytes) {
        for (int i = 0; i < bytes.length; i++) {
            prg[prg_offset + i] = (byte)bytes[i];
        }
        return this;
    }

    public byte[] build() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write('N'); out.write('E'); out.write('S'); out.write(0x1A);
        out.write(prg_banks);
        out.write(chr_banks);
        // Flags 6 takes the mapper's low nibble in bits 4-7 and sets bit 2 when a trainer is
        // present. Mapper $A5 with flags6 1 gives $51 here.
        out.write(((mapper & 0x0F) << 4) | (flags6 & 0x0F) | (trainer != null ? 4 : 0));
        // Flags 7 takes the mapper's high nibble: $A5 gives $A0.
        out.write(mapper & 0xF0);
        for (int i = 8; i < 16; i++) out.write(0);
        // The trainer sits between the 16-byte header and PRG, so PRG offsets shift by its length.
        if (trainer != null) out.write(trainer, 0, trainer.length);
        out.write(prg, 0, prg.length);
        out.write(chr, 0, chr.length);
        return out.toByteArray();
    }

    /** A zip archive holding the given entries, as name/bytes pairs. */
    public static byte[] zip(Object... names_and_bytes) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        // Arguments alternate name, bytes. An odd count throws on the missing bytes.
        for (int i = 0; i < names_and_bytes.length; i += 2) {
            zip.putNextEntry(new ZipEntry((String)names_and_bytes[i]));
            zip.write((byte[])names_and_bytes[i + 1]);
            zip.closeEntry();
        }
        // close() writes the central directory; the archive is unreadable without it.
        zip.close();
        return out.toByteArray();
    }
}
