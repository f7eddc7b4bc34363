/*
 * Base cartridge mapper that turns CPU addresses 0x4020-0xFFFF and PPU pattern and nametable
 * addresses into offsets into the cartridge's PRG and CHR ROM, its RAM buffers and the console's
 * nametable RAM. Subclasses call mapPRG and mapCHR to fill program_map and chr_map. Those tables
 * hold a byte offset for each 8 KB PRG slot and each 1 KB CHR slot, and readPRGROM, readCHR and
 * writeCHR index them. prg_is_ram and chr_is_ram pick the backing array for each slot, and
 * mirroring selects how mirrorNTAddr folds nametable addresses into ciRAM. serialize and
 * deserialize save and restore the bank tables, the RAM and the mirroring in one fixed order.
 */
package com.dalvelor.anyyes;

import com.dalvelor.anyyes.cartridges.NESCartridge;
import com.dalvelor.anyyes.video.NESPPU;
import com.dalvelor.emucore.IMemRW;
import com.dalvelor.util.serialize.ByteSerializer;
import com.dalvelor.util.serialize.IByteSerialize;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class NESMapper implements IMemRW, IByteSerialize {
    public final NESCartridge cartridge;
    public NESPPU ppu;

    /**
     * Nametable RAM, reached only through mirrorNTAddr; its size is fixed at construction by the
     * wired mirroring, 2048 entries normally and more under four-screen.
     */
    public final int[] ciRAM;
    /**
     * Four entries, one per 8 KB slot of 0x8000-0xFFFF, each a byte offset into PRG ROM or
     * prg_banked_ram as prg_is_ram says; all start at 0 until a subclass maps them.
     */
    protected final int[] program_map;
    /**
     * Eight entries, one per 1 KB slot of the 8 KB pattern space, each a byte offset into CHR ROM
     * or chr_ram as chr_is_ram says.
     */
    protected final int[] chr_map;
    final boolean[] prg_is_ram;
    final boolean[] chr_is_ram;

    protected final byte[] prg_ram;
    protected final byte[] chr_ram;
    protected final int program_size;
    protected final int chr_size;
    protected final int chr_ram_size;
    protected final boolean chr_ram_banked;

    // RAM that can be banked into the PRG slots
    protected final byte[] prg_banked_ram;


    /**
     * prg_offset equals prg_chip_size * chip and is added to every PRG read, so a subclass can
     * shift all banks onto another chip-sized region of the ROM; it stays 0 until setPRGChip is
     * called.
     */
    private int prg_chip_size;
    private int prg_offset;

    public int mirroring;
    /**
     * Flags telling callers whether to drive CPUTick and PPUTick; the base tick methods do
     * nothing.
     */
    public final boolean cpu_tick;
    public final boolean ppu_tick;

    public NESMapper(NESCartridge cartridge, int blank_chr_chunk, boolean chr_ram_banked, boolean cpu_tick, boolean ppu_tick) {
        this(cartridge, blank_chr_chunk, chr_ram_banked, 0, 0, cpu_tick, ppu_tick);
    }

    public NESMapper(NESCartridge cartridge, int blank_chr_chunk, boolean chr_ram_banked) {
        this(cartridge, blank_chr_chunk, chr_ram_banked, 0, 0, false, false);
    }

    /**
     * The CHR source depends on the cartridge: with no CHR ROM, blank_chr_chunk 8 KB chunks of RAM
     * are mapped into all eight slots; forced_chr_ram_chunks adds RAM alongside the ROM; otherwise
     * there is ROM only.
     */
    public NESMapper(NESCartridge cartridge, int blank_chr_chunk, boolean chr_ram_banked, int forced_chr_ram_chunks, int prg_map_ram, boolean cpu_tick, boolean ppu_tick) {
        this.chr_ram_banked = chr_ram_banked;
        this.cartridge = cartridge;
        program_map = new int[4];
        prg_is_ram = new boolean[4];
        chr_map = new int[8];
        chr_is_ram = new boolean[8];
        // Mirroring must be read before ciRAM is sized below.
        mirroring = cartridge.getWiredMirroring();

        this.cpu_tick = cpu_tick;
        this.ppu_tick = ppu_tick;

        // PRG Program ROM
        program_size = cartridge.prg_rom_chunk_size * 16384;

        // CHR Graphics ROM & RAM
        if (cartridge.chr_rom_chunk_size == 0) {
            chr_ram_size = 8192 * blank_chr_chunk;
            chr_ram = new byte[chr_ram_size];
            // Maps slot i to offset 1024*i; for example, with one blank chunk of 8192 bytes, slot
            // 3 gets 3072.
            mapCHR(8, 0, 0, true);
            chr_size = 0;
        } else if (forced_chr_ram_chunks > 0) {
            chr_ram_size = 8192 * forced_chr_ram_chunks;
            chr_ram = new byte[chr_ram_size];
            chr_size = 8192 * cartridge.chr_rom_chunk_size;
        } else {
            chr_ram_size = 0;
            chr_size = 8192 * cartridge.chr_rom_chunk_size;
            chr_ram = new byte[0];
        }

        // Cartridge RAM at 0x4020-0x5fff
        // Fixed buffer for 0x4020-0x5fff, indexed by address minus 0x4020.
        prg_ram = new byte[0x6000 - 0x4020];

        ciRAM = new int[mirroring == NESPPU.MIRROR_FOUR_SCREEN ? 4096 + 1536 : 2048];
        if (prg_map_ram > 0) {
            prg_banked_ram = new byte[prg_map_ram];
        } else prg_banked_ram = new byte[0];
    }

    public final void mapPRG(int pageKBs, int slot, int bank) {
        mapPRG(pageKBs, slot, bank, false);
    }

    public final void mapPRG(int pageKBs, int slot, int bank, boolean ram) {
        int size = ram ? prg_banked_ram.length : program_size;
        if (bank < 0) {
            // Negative banks count from the end: with 32 KB of PRG and 16 KB pages, bank -1
            // becomes 32768/16384 - 1 = 1.
            bank = (((size) / (1024 * pageKBs))) + bank;
        }
        // A page spans pageKBs/8 consecutive 8 KB slots; continuing the example, slot 1 fills
        // slots 2 and 3 with offsets 16384 and 24576. Offsets wrap modulo the source size, so the
        // chosen source must be non-empty and pageKBs must be at least 8.
        for (int i = 0; i < pageKBs / 8; i++) {
            int slot8 = (pageKBs / 8) * slot + i;
            program_map[slot8] = (pageKBs * 1024 * bank + 0x2000 * i) % size;
            prg_is_ram[slot8] = ram;
        }
    }

    /**
     * Remaps without changing whether each slot uses RAM or ROM, wrapping by the size of whichever
     * source the slot already uses.
     */
    public final void mapCHR(int pageKBs, int slot, int bank) {
        for (int i = 0; i < pageKBs; i++) {
            int slot1 = pageKBs * slot + i;
            chr_map[slot1] = (pageKBs * 1024 * bank + 1024 * i) % ((chr_is_ram[slot1]) ? chr_ram_size : chr_size);
        }
    }

    /**
     * Sets the source as well as the offset; for example, pageKBs 4, slot 1, bank 3 fills slots
     * 4-7 with 12288, 13312, 14336 and 15360 before wrapping by the source size.
     */
    public final void mapCHR(int pageKBs, int slot, int bank, boolean is_ram){
        int size = is_ram ? chr_ram_size : chr_size;
        for (int i = 0; i < pageKBs; i++) {
            int slot1 = pageKBs * slot + i;
            chr_map[slot1] = (pageKBs * 1024 * bank + 1024 * i) % size;
            chr_is_ram[slot1] = is_ram;
        }
    }

    @Override
    public int read(int address) {
        // Addresses from 0x8000 up go to the PRG banks, 0x4020-0x5FFF to prg_ram, and
        // 0x6000-0x7FFF to the cartridge's SRAM.
        if (address >= 0x8000) {
            return readPRGROM(address);
        } else if (address < 0x6000) {
            return readCartRAM(address);
        } else return readSRAM(address);
    }

    public int readCartRAM(int address) {
        return prg_ram[address - 0x4020] & 0xff;
    }

    public int readSRAM(int address){
        return cartridge.readFromSRAM(address);
    }

    public int readCHR(int address) {
        int slot = address / 1024;
        if (chr_is_ram[slot]) {
            // Unbanked CHR RAM ignores chr_map and uses the address itself, so it must be at least
            // 8 KB.
            if (chr_ram_banked) return chr_ram[chr_map[slot] + (address % 1024)] & 0xff;
            else return chr_ram[address] & 0xff;
        }
        else return cartridge.chr_rom[chr_map[slot] + (address % 1024)] & 0xff;
    }

    public int readPRGROM(int address) {
        int slot = (address - 0x8000) / 0x2000;
        // The slot comes from the top bits; for example, 0xC123 gives slot 2 and index
        // program_map[2] + 0x0123 + prg_offset.
        int i = program_map[slot] + ((address - 0x8000) & 0x1fff) + prg_offset;

        return (prg_is_ram[slot] ? prg_banked_ram[i] : cartridge.prg_rom[i]) & 0xff;
    }

    @Override
    public void write(int address, int value) {
        if (address < 0x6000) {
            writeCartRAM(address, value);
        } else if(address < 0x8000){
            writeSRAM(address, value);
        } else if (address >= 0x8000) {
            writePRGROM(address, value);
        }
    }

    public void writeCartRAM(int address, int value){
        prg_ram[address - 0x4020] = (byte) value;
    }

    public void writeSRAM(int address, int value){
        cartridge.writeToSRAM(address, value);
    }

    /**
     * PRG writes are ignored here; subclasses override this to catch their bank-switch registers.
     */
    public void writePRGROM(int address, int value){
        return;
    }

    public void writeCHR(int address, int value){
        int slot = address / 1024;
        // Writes to CHR ROM slots are dropped.
        if (chr_is_ram[slot]) {
            if (chr_ram_banked) chr_ram[chr_map[slot] + (address % 1024)] = (byte) value;
            else chr_ram[address] = (byte) value;
        }
    }

    public void signalScanline() {
    }

    public int mirrorNTAddr(int address) {
        switch (mirroring) {
            case NESPPU.MIRROR_VERTICAL:
                // Vertical keeps bit 10, so 0x000 and 0x800 share one bank and 0x400 and 0xC00
                // share the other.
                return address & 0x7ff;
            case NESPPU.MIRROR_HORIZONTAL:
                // Horizontal moves bit 11 down to pick the second 1 KB bank; for example, 0x0C05
                // gives 0x400 + 0x005 = 0x405.
                return 0x000 + ((address >> 1) & 0x400) + (address & 0x3ff);
            case NESPPU.MIRROR_ONE_SCREEN_LOW:
                return address & 0x3ff;
            case NESPPU.MIRROR_ONE_SCREEN_HIGH:
                return 0x400 + (address & 0x3ff);
            case NESPPU.MIRROR_FOUR_SCREEN:
                return address & 0xfff;
        }
        return -1;
    }

    public final void setMirroring(int mirroring) {
        // Four-screen mirroring cannot be switched away from
        if (this.mirroring == NESPPU.MIRROR_FOUR_SCREEN)
            return;
        this.mirroring = mirroring;
    }

    public void PPUTick() {
    }

    public void CPUTick() {
    }

    public int readNT(int address) {
        return ciRAM[mirrorNTAddr(address)];
    }

    public void writeNT(int address, int value) {
        ciRAM[mirrorNTAddr(address)] = value;
    }

    protected void setPRGChipSize(int chip_size) {
        prg_chip_size = chip_size;
    }

    protected void setPRGChip(int chip) {
        prg_offset = prg_chip_size * chip;
    }

    /**
     * Field order here must match deserialize exactly. Arrays are read back into the existing
     * arrays, whose lengths are set by the constructor, so a state fits a mapper built from the
     * same cartridge. ROM contents and SRAM are not written here.
     */
    public void serialize(DataOutputStream stream) throws IOException {
        ByteSerializer.serializeIntArray(stream, program_map);
        ByteSerializer.serializeIntArray(stream, chr_map);
        ByteSerializer.serializeBooleanArray(stream, prg_is_ram);
        ByteSerializer.serializeBooleanArray(stream, chr_is_ram);
        ByteSerializer.serializeIntArray(stream, ciRAM);
        ByteSerializer.serializeByteArray(stream, prg_banked_ram);
        ByteSerializer.serializeInt(stream, prg_chip_size);
        ByteSerializer.serializeInt(stream, prg_offset);
        ByteSerializer.serializeInt(stream, mirroring);
        ByteSerializer.serializeByteArray(stream, prg_ram);
        ByteSerializer.serializeByteArray(stream, chr_ram);
    }

    public void deserialize(DataInputStream stream) throws IOException {
        ByteSerializer.deserializeIntArray(stream, program_map);
        ByteSerializer.deserializeIntArray(stream, chr_map);
        ByteSerializer.deserializeBooleanArray(stream, prg_is_ram);
        ByteSerializer.deserializeBooleanArray(stream, chr_is_ram);
        ByteSerializer.deserializeIntArray(stream, ciRAM);
        ByteSerializer.deserializeByteArray(stream, prg_banked_ram);
        prg_chip_size = ByteSerializer.deserializeInt(stream);
        prg_offset = ByteSerializer.deserializeInt(stream);
        mirroring = ByteSerializer.deserializeInt(stream);
        ByteSerializer.deserializeByteArray(stream, prg_ram);
        ByteSerializer.deserializeByteArray(stream, chr_ram);
    }
}
