/*
 * Base for cartridges: it holds the ROM data and header values set by subclasses, and 8 KB of SRAM
 * with a change flag. CPU reads and writes pass straight to the mapper returned by getMapper. Save
 * states store the SRAM first and the mapper state after it.
 */
package com.dalvelor.anyyes.cartridges;

import com.dalvelor.anyyes.NES;
import com.dalvelor.anyyes.NESMapper;
import com.dalvelor.anyyes.video.NESPPU;
import com.dalvelor.emucore.IMemRW;
import com.dalvelor.util.serialize.ByteSerializer;
import com.dalvelor.util.serialize.IByteSerialize;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class NESCartridge implements IMemRW, IByteSerialize {
    /**
     * Set by NES.insertCartridge when the cartridge is inserted.
     */
    public NES nes;

    public byte[] prg_rom;
    public byte[] chr_rom;
    public int prg_rom_chunk_size;
    public int chr_rom_chunk_size;
    public int prg_ram_chunk_size;
    public int mapper_number;
    public boolean battery;

    // Header flags 6: mirroring bits 0 and 3
    protected int flags6;

    // 8 KB of SRAM at 0x6000-0x7fff
    protected final byte[] sram = new byte[0x2000];
    private boolean sram_dirty;

    /**
     * Mirroring code as NESMapper.mirrorNTAddr takes it: 4 four screen, 0 vertical, 1 horizontal.
     */
    public int getWiredMirroring() {
        // Bit 3 overrides bit 0, so flags6 0x09 gives four-screen mirroring and 0x01 gives
        // vertical.
        if ((flags6 & 0x08) != 0) return NESPPU.MIRROR_FOUR_SCREEN;
        return ((flags6 & 0x01) != 0) ? NESPPU.MIRROR_VERTICAL : NESPPU.MIRROR_HORIZONTAL;
    }

    public int readFromSRAM(int address) {
        // The address must be in $6000-$7FFF, and any other address throws
        // ArrayIndexOutOfBoundsException. The mask returns 0..255.
        return sram[address - 0x6000] & 0xff;
    }

    public void writeToSRAM(int address, int value) {
        sram[address - 0x6000] = (byte) value;
        sram_dirty = true;
    }

    /**
     * Whether the SRAM changed since the last call.
     */
    public boolean isSRAMDirty() {
        // Read-and-clear: after a change only the first caller sees true.
        boolean dirty = sram_dirty;
        sram_dirty = false;
        return dirty;
    }

    public byte[] getSRAM() {
        // Returns the array itself, so changes made through it do not set the dirty flag.
        return sram;
    }

    public abstract NESMapper getMapper();

    @Override
    public int read(int address) {
        return getMapper().read(address);
    }

    @Override
    public void write(int address, int value) {
        getMapper().write(address, value);
    }

    public void serialize(DataOutputStream stream) throws IOException {
        // The SRAM comes before the mapper state, in the same order deserialize reads them.
        ByteSerializer.serializeByteArray(stream, sram);
        getMapper().serialize(stream);
    }

    public void deserialize(DataInputStream stream) throws IOException {
        ByteSerializer.deserializeByteArray(stream, sram);
        // The loaded SRAM may differ from the saved file.
        sram_dirty = true;
        getMapper().deserialize(stream);
    }
}
