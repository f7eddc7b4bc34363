package com.dalvelor.anyyes.cartridges.mappers;

import com.dalvelor.anyyes.cartridges.NESCartridge;
import com.dalvelor.util.serialize.ByteSerializer;
import com.dalvelor.util.serialize.SerializationInfo;

import java.io.IOException;

public class Mapper18 extends NESMapper {

    /**
     * Bank numbers for PRG slots 0-2, each assembled one nibble at a time by setBank.
     */
    private final int[] prg_banks;
    /**
     * Bank numbers for the eight 1KB CHR slots, assembled the same way.
     */
    private final int[] chr_banks;

    /**
     * Counter bits that decrement; $F001 sets this to 16, 12, 8 or 4 bits.
     */
    private int irq_mask;
    /**
     * Complement of irq_mask within 16 bits: the counter bits that CPUTick leaves untouched.
     */
    private int irq_const_mask;
    private boolean irq_dec;
    private int irq_reload;
    private int irq_counter;

    public Mapper18(NESCartridge cartridge) {
        super(cartridge, 1, false, true, false);
        // Slot 3 is fixed to the last 8KB bank: -1 becomes size/8192 - 1, so a 128KB PRG gets bank
        // 15 at offset 122880.
        mapPRG(8, 3, -1);
        prg_banks = new int[3];
        chr_banks = new int[8];
        applyState();
    }

    /**
     * Rebuilds every PRG and CHR slot from the register arrays; bank numbers past the end of ROM
     * wrap through the modulo in mapPRG and mapCHR.
     */
    private void applyState() {
        mapPRG(8, 0, prg_banks[0]);
        mapPRG(8, 1, prg_banks[1]);
        mapPRG(8, 2, prg_banks[2]);
        mapCHR(1, 0, chr_banks[0]);
        mapCHR(1, 1, chr_banks[1]);
        mapCHR(1, 2, chr_banks[2]);
        mapCHR(1, 3, chr_banks[3]);
        mapCHR(1, 4, chr_banks[4]);
        mapCHR(1, 5, chr_banks[5]);
        mapCHR(1, 6, chr_banks[6]);
        mapCHR(1, 7, chr_banks[7]);
    }

    @Override
    public final void writePRGROM(final int address, final int value) {
        switch (address) {
            case 0x8000:
                setBank(prg_banks, false, 0, value);
                break;
            case 0x8001:
                setBank(prg_banks, true, 0, value);
                break;
            case 0x8002:
                setBank(prg_banks, false, 1, value);
                break;
            case 0x8003:
                setBank(prg_banks, true, 1, value);
                break;

            case 0x9000:
                setBank(prg_banks, false, 2, value);
                break;
            case 0x9001:
                setBank(prg_banks, true, 2, value);
                break;

            case 0xA000:
                setBank(chr_banks, false, 0, value);
                break;
            case 0xA001:
                setBank(chr_banks, true, 0, value);
                break;
            case 0xA002:
                setBank(chr_banks, false, 1, value);
                break;
            case 0xA003:
                setBank(chr_banks, true, 1, value);
                break;

            case 0xB000:
                setBank(chr_banks, false, 2, value);
                break;
            case 0xB001:
                setBank(chr_banks, true, 2, value);
                break;
            case 0xB002:
                setBank(chr_banks, false, 3, value);
                break;
            case 0xB003:
                setBank(chr_banks, true, 3, value);
                break;

            case 0xC000:
                setBank(chr_banks, false, 4, value);
                break;
            case 0xC001:
                setBank(chr_banks, true, 4, value);
                break;
            case 0xC002:
                setBank(chr_banks, false, 5, value);
                break;
            case 0xC003:
                setBank(chr_banks, true, 5, value);
                break;

            case 0xD000:
                setBank(chr_banks, false, 6, value);
                break;
            case 0xD001:
                setBank(chr_banks, true, 6, value);
                break;
            case 0xD002:
                setBank(chr_banks, false, 7, value);
                break;
            case 0xD003:
                setBank(chr_banks, true, 7, value);
                break;

            // IRQ reload value, one nibble per register
            case 0xE000:
                // Example: reload 0x1234 and value 0x0A give 0x123A; the upper bits of value are
                // ignored.
                irq_reload = ((irq_reload & 0xFFF0) | (value & 0x0F)) & 0xFFFF;
                break;
            case 0xE001:
                irq_reload = ((irq_reload & 0xFF0F) | ((value & 0x0F) << 4)) & 0xFFFF;
                break;
            case 0xE002:
                irq_reload = ((irq_reload & 0xF0FF) | ((value & 0x0F) << 8)) & 0xFFFF;
                break;
            case 0xE003:
                irq_reload = ((irq_reload & 0x0FFF) | ((value & 0x0F) << 12)) & 0xFFFF;
                break;

            case 0xF000:
                // Restarts the counter from the reload value and acknowledges any pending IRQ.
                irq_counter = irq_reload;
                cartridge.nes.cpu.setIRQ(1, false);
                break;

            case 0xF001:
                // Bit 0 turns counting on; bits 1-3 choose the width: 0 gives 16 bits, 1 gives 12,
                // 2-3 give 8 and 4-7 give 4.
                irq_dec = (value & 0x01) != 0;
                switch ((value & 0x0E) >> 1) {
                    case 0:
                        irq_mask = 0xFFFF;
                        break;
                    case 1:
                        irq_mask = 0x0FFF;
                        break;
                    case 2:
                    case 3:
                        irq_mask = 0x00FF;
                        break;
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        irq_mask = 0x000F;
                        break;
                }
                // Example: mask 0x00FF gives 0xFF00, so the top byte stays frozen while the low
                // byte counts.
                irq_const_mask = (~irq_mask) & 0xFFFF;
                cartridge.nes.cpu.setIRQ(1, false);
                break;

            case 0xF002:
                // Register values map onto NESMapper modes with each pair swapped: 0 selects mode
                // 1, 1 selects 0, 2 selects 3 and 3 selects 2.
                switch (value & 0x03) {
                    case 0:
                        setMirroring(1);
                        break;
                    case 1:
                        setMirroring(0);
                        break;
                    case 2:
                        setMirroring(3);
                        break;
                    case 3:
                        setMirroring(2);
                        break;
                }
                break;

            default:
                break;
        }
        // Runs after every write, including IRQ and mirroring writes, so a half-updated bank
        // number takes effect at once.
        applyState();
    }

    private final void setBank(int[] regs, boolean high, int bank, int value) {
        // Replaces one nibble and keeps the other within 8 bits; for example 0x05 followed by a
        // high write of 0x3 gives 0x35, and a low write of 0x0C then gives 0x3C.
        regs[bank] = high ? (regs[bank] & 0x0F) | ((value & 0x0F) << 4) : (regs[bank] & 0xF0) | (value & 0x0F);
    }

    @Override
    public final void CPUTick() {
        if (irq_dec) {
            // Only the masked bits decrement and wrap. For example, with mask 0x000F and counter
            // 0x1230, c is 0, the counter becomes 0x123F and the IRQ is asserted because c was
            // zero before the step.
            int c = irq_counter & irq_mask;
            irq_counter = (irq_counter & irq_const_mask) | ((c - 1) & irq_mask);
            if (c == 0) {
                cartridge.nes.cpu.setIRQ(1, true);
            }
        }
    }

    @Override
    public void serialization(SerializationInfo info) throws IOException {
        // Fields are read and written in this fixed order, so saved states depend on it.
        super.serialization(info);
        ByteSerializer.serializationIntArray(info, prg_banks);
        ByteSerializer.serializationIntArray(info, chr_banks);
        irq_mask = ByteSerializer.serializationInt(info, irq_mask);
        irq_const_mask = ByteSerializer.serializationInt(info, irq_const_mask);
        irq_dec = ByteSerializer.serializationBoolean(info, irq_dec);
        irq_reload = ByteSerializer.serializationInt(info, irq_reload);
        irq_counter = ByteSerializer.serializationInt(info, irq_counter);
    }
}
