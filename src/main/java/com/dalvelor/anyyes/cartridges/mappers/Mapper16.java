package com.dalvelor.anyyes.cartridges.mappers;

import com.dalvelor.anyyes.NESMapper;
import com.dalvelor.anyyes.cartridges.NESCartridge;
import com.dalvelor.anyyes.video.NESPPU;
import com.dalvelor.util.serialize.ByteSerializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Mapper16 extends NESMapper {
    /**
     * One entry per 1 KiB CHR slot, stored as written with no masking.
     */
    int[] chr_banks = new int[8];
    int prg_bank;
    /**
     * Holds an NESPPU mirroring constant, set by register 9.
     */
    int mirroring;
    int irq_counter;
    /**
     * When true, CPUTick counts irq_counter down.
     */
    boolean irq_dec;
    
    public Mapper16(NESCartridge cartridge) {
        super(cartridge, 1, false, true, false);
        mapPRG(16, 1, -1);
        applyState();
    }
    
    private void applyState() {
        mapPRG(16, 0, prg_bank);
        mapCHR(1, 0, chr_banks[0]);
        mapCHR(1, 1, chr_banks[1]);
        mapCHR(1, 2, chr_banks[2]);
        mapCHR(1, 3, chr_banks[3]);
        mapCHR(1, 4, chr_banks[4]);
        mapCHR(1, 5, chr_banks[5]);
        mapCHR(1, 6, chr_banks[6]);
        mapCHR(1, 7, chr_banks[7]);
        
        setMirroring(mirroring);
    }
    
    @Override
    public final void writeSRAM(int address, int value) {
        writeRegister(address, value);
    }
    
    @Override
    public final void writePRGROM(int address, int value) {
        writeRegister(address, value);
    }
    
    /**
     * Address $6008 and $8008 both give r = 8; values 13-15 change nothing but still rerun
     * applyState.
     */
    private final void writeRegister(int address, int value) {
        // Registers are mirrored every 16 bytes
        int r = address & 0x0F;
        
        // CHR bank switching
        if (r < 8) {
            chr_banks[r] = value;
        } 
        
        // PRG bank switching
        else if (r == 8) {
            prg_bank = value & 0x0F;
        }
        
        // Mirroring mode
        else if (r == 9) {
            switch(value & 0x03) {
                case 0: mirroring = NESPPU.MIRROR_VERTICAL; break;
                case 1: mirroring = NESPPU.MIRROR_HORIZONTAL; break;
                case 2: mirroring = NESPPU.MIRROR_ONE_SCREEN_LOW; break;
                case 3: mirroring = NESPPU.MIRROR_ONE_SCREEN_HIGH; break;
            }
        } 
                
        // Interrupt enable and disable
        else if (r == 10) {
            irq_dec = (value & 0x01) == 0x01;
            cartridge.nes.cpu.setIRQ(1, false);
        } 
        
        // IRQ counter low
        else if (r == 11) {
            // Replaces the low byte only; counter 0x1234 written with 0x56 becomes 0x1256, then
            // 0x78 to the high register gives 0x7856.
            irq_counter = (irq_counter & 0xFF00) | value;
        } 
        
        // IRQ counter high
        else if (r == 12) {
            irq_counter = (irq_counter & 0xFF) | (value << 8);
        }
                
        applyState();
    }
    
    @Override
    public final void CPUTick() {
        if (irq_dec) {
            // The mask wraps 0 to 0xFFFF, so a counter of 2 raises the IRQ on the third tick, then
            // keeps counting down.
            irq_counter = (irq_counter - 1) & 0xFFFF;
            if (irq_counter == 0xFFFF) cartridge.nes.cpu.setIRQ(1, true);
        }
    }

    @Override
    public void serialize(DataOutputStream stream) throws IOException {
        super.serialize(stream);
        // Must match the read order in deserialize.
        ByteSerializer.serializeIntArray(stream, chr_banks);
        ByteSerializer.serializeInt(stream, prg_bank);
        ByteSerializer.serializeInt(stream, mirroring);
        ByteSerializer.serializeInt(stream, irq_counter);
        ByteSerializer.serializeBoolean(stream, irq_dec);
    }

    @Override
    public void deserialize(DataInputStream stream) throws IOException {
        super.deserialize(stream);
        ByteSerializer.deserializeIntArray(stream, chr_banks);
        prg_bank = ByteSerializer.deserializeInt(stream);
        mirroring = ByteSerializer.deserializeInt(stream);
        irq_counter = ByteSerializer.deserializeInt(stream);
        irq_dec = ByteSerializer.deserializeBoolean(stream);
    }
}
