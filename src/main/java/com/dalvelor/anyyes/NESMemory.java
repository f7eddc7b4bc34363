/*
 * Routes the CPU's 16-bit address space: internal RAM and PPU registers below 0x4000, joypads and
 * APU in 0x4000-0x401F, and everything from 0x4020 up to the inserted cartridge. Every read and
 * write also leaves its value on the CPU data bus. A write to 0x4014 runs OAM DMA inline, copying
 * a 256-byte page to the PPU and advancing the CPU clock while in_dma is set. insertCartridge must
 * be called before any access in the cartridge range.
 */
package com.dalvelor.anyyes;

import com.dalvelor.anyyes.cartridges.NESCartridge;
import com.dalvelor.emucore.ICPUCall;
import com.dalvelor.emucore.IMemRW;
import com.dalvelor.util.serialize.ByteSerializer;
import com.dalvelor.util.serialize.IByteSerialize;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class NESMemory implements IMemRW, ICPUCall, IByteSerialize {
    // CPU Memory Mapping
    public static final int INTERNAL_RAM = 0x0000;
    public static final int INTERNAL_RAM_SIZE = 0x800;

    public static final int PPU_REGISTERS = 0x2000;
    public static final int PPU_REGISTERS_SIZE = 0x8;
    
    public static final int APU_IO = 0x4000;
    public static final int APU_IO_SIZE = 0x18;

    public static final int OAM_DMA = 0x4014;

    public static final int JOYPAD0 = 0x4016;
    public static final int JOYPAD1_APU = 0x4017;

    public static final int APU = 0x4000;
    public static final int CARTRIDGE = 0x4020;

    public NESCartridge cartridge;
    public final byte[] memory;
    private final NES nes;
    private int oam_bank;

    public boolean in_dma;

    public NESMemory(NES nes){
        memory = new byte[0x4000];
        this.nes = nes;
    }

    public void insertCartridge(NESCartridge cartridge){
        this.cartridge = cartridge;
    }

    /**
     * The order of checks matters: 0x4016 and 0x4017 must be caught before the general APU branch,
     * which also takes 0x4014 and 0x4018-0x401F.
     */
    @Override
    public final int read(int address) {
        int res = 0;
        if (address >= CARTRIDGE) {
            res = cartridge.read(address);
        } else if (address == JOYPAD0) {
            res = nes.joypads[0].read();
        } else if (address == JOYPAD1_APU) {
            res = nes.joypads[1].read();
        } else if (address >= APU_IO) {
            res = nes.apu.read(address);
        } else {
            int uaddress = resolveAddress(address);
            if (uaddress >= PPU_REGISTERS && uaddress <= PPU_REGISTERS + 7) {
                res = nes.ppu.read_register(uaddress - PPU_REGISTERS);
            } else {
                res = memory[uaddress] & 0xff;
            }
        }
        nes.cpu.data_bus = res;
        return res;
    }

    @Override
    public final void write(int address, int value) {
        nes.cpu.data_bus = value;
        if (address >= CARTRIDGE) {
            cartridge.write(address, value);
            return;
        }
        // The APU gets writes to 0x4000-0x4013, 0x4015 and 0x4017, so writes to 0x4017 never reach
        // the joypads.
        if (((address >= APU_IO) && address < OAM_DMA) || (address == JOYPAD1_APU) || (address == OAM_DMA + 1)) {
            nes.apu.write(address, value);
            return;
        }

        if (address == OAM_DMA) {
            oamDMA(value);
            return;
        }

        // The strobe bit goes to both pads at once.
        if (address == JOYPAD0) {
            nes.joypads[0].write_strobe((value & 0x01) != 0);
            nes.joypads[1].write_strobe((value & 0x01) != 0);
            return;
        }

        int uaddress = resolveAddress(address);
        if (uaddress >= PPU_REGISTERS && uaddress <= 0x2007) {
            nes.ppu.write_register(uaddress - PPU_REGISTERS, value);
        } else if (uaddress >= 0x4018) {
            return;
        }
        else memory[uaddress] = (byte) value;
    }

    /**
     * Folds mirrors: 0x0801 becomes 0x0001, 0x3456 becomes 0x2006, and addresses from 0x4000 up
     * pass through unchanged.
     */
    public final int resolveAddress(int address){
        if (address < PPU_REGISTERS) return (address % INTERNAL_RAM_SIZE);
        else if (address < APU_IO) return PPU_REGISTERS + (address % PPU_REGISTERS_SIZE);
        else return address;
    }

    private void oamDMA(int bank){
        in_dma = true;
        // Waits one cycle, or two when the CPU is on an odd cycle, then 512 more after the copy,
        // for 513 or 514 in total.
        nes.cpu.doTicks(1 + ((nes.cpu.cycle_odd) ? 1 : 0));
        for (int i = 0; i < 256; i++) {
            int val = read((bank * 256) + i);
            // 0x2014 resolves to 0x2004, PPU register 4, so each byte goes through the PPU
            // register path, and each read also updates the data bus.
            write(0x2014, val);
        }
        nes.cpu.doTicks(512);
        in_dma = false;
    }

    /**
     * Runs DMA from the page held in oam_bank, which is saved with the state.
     */
    public void call(){
        oamDMA(oam_bank);
    }

    public void serialize(DataOutputStream stream) throws IOException {
        ByteSerializer.serializeByteArray(stream, memory);
        ByteSerializer.serializeInt(stream, oam_bank);
    }

    public void deserialize(DataInputStream stream) throws IOException {
        ByteSerializer.deserializeByteArray(stream, memory);
        oam_bank = ByteSerializer.deserializeInt(stream);
    }
}
