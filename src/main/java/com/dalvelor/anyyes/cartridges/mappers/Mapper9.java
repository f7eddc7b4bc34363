/*
 * Emulates a board whose CHR banks switch on their own when the PPU fetches certain pattern
 * addresses. CPU writes set one switchable PRG bank, four CHR bank registers and the mirroring
 * mode, and PPUTick flips two latches, each choosing between a pair of those CHR registers. Every
 * change goes through applyState, which rebuilds all mappings from the fields. The fields alone
 * therefore hold the banking state, and they are what serialize and deserialize carry.
 */
package com.dalvelor.anyyes.cartridges.mappers;

import com.dalvelor.anyyes.NESMapper;
import com.dalvelor.anyyes.cartridges.NESCartridge;
import com.dalvelor.anyyes.video.NESPPU;
import com.dalvelor.util.serialize.ByteSerializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Mapper9 extends NESMapper {
    int prg_bank;
    int[] chr_low_bank = new int[2];
    int[] chr_high_bank = new int[2];

    boolean chr_low_C;
    boolean chr_high_E;

    /**
     * Raw PPU address from the previous tick, kept so a latch flips on the tick after the bus
     * leaves a trigger address.
     */
    int prev_ppu;

    boolean h_mirror;

    public Mapper9(NESCartridge cart) {
        super(cart, -1, false, false, true);
        // Slots 1–3 get the fixed banks -3, -2 and -1 here and are never remapped; applyState only
        // rebanks slot 0.
        mapPRG(8, 1, -3);
        mapPRG(8, 2, -2);
        mapPRG(8, 3, -1);
        applyState();
    }

    private final void applyState() {
        mapPRG(8, 0, prg_bank);
        // Each latch uses its first register when set at $FD (false) and its second at $FE (true).
        mapCHR(4, 0, chr_low_bank[chr_low_C ? 1 : 0]);
        mapCHR(4, 1, chr_high_bank[chr_high_E ? 1 : 0]);
        setMirroring(h_mirror ? NESPPU.MIRROR_HORIZONTAL : NESPPU.MIRROR_VERTICAL);
    }

    @Override
    public final void writePRGROM(int address, int value) {
        // Bits 12–14 pick the register: $A123 gives 2 (PRG bank) and $F000 gives 7 (mirroring),
        // while $8000–$9FFF give 0 or 1 and change nothing.
        switch((address >> 12) & 7) {
            case 2:
                prg_bank = value & 0x0f;
                break;
            case 3:
                chr_low_bank[0] = value & 0x1f;
                break;
            case 4:
                chr_low_bank[1] = value & 0x1f;
                break;
            case 5:
                chr_high_bank[0] = value & 0x1f;
                break;
            case 6:
                chr_high_bank[1] = value & 0x1f;
                break;
            case 7:
                h_mirror = (value & 1) != 0;
                break;
            default:
                break;
        }
        applyState();
    }

    @Override
    public final void PPUTick() {
        // Mask 0x2FF8 drops the low three bits and bit 12, so $0FD8–$0FDF and $1FD8–$1FDF all mask
        // to 0x0FD8, and the $xFE8 ranges likewise mask to 0x0FE8.
        int masked_addr = ppu.address_bus & 0x2FF8;
        if (masked_addr == 0x0FD8 || masked_addr == 0x0FE8) {
            // the latch switches only once the bus has left the trigger address
        } else if (prev_ppu == 0x0FD8) {
            chr_low_C = false;
            applyState();
        } else if (prev_ppu == 0x0FE8) {
            chr_low_C = true;
            applyState();
        } else if (prev_ppu >= 0x1FD8 && prev_ppu <= 0x1FDF) {
            chr_high_E = false;
            applyState();
        } else if (prev_ppu >= 0x1FE8 && prev_ppu <= 0x1FEF) {
            chr_high_E = true;
            applyState();
        }
        prev_ppu = ppu.address_bus;
    }

    @Override
    public void serialize(DataOutputStream stream) throws IOException {
        // Field order must match deserialize exactly, after the base class state.
        super.serialize(stream);
        ByteSerializer.serializeInt(stream, prg_bank);
        ByteSerializer.serializeIntArray(stream, chr_low_bank);
        ByteSerializer.serializeIntArray(stream, chr_high_bank);
        ByteSerializer.serializeBoolean(stream, chr_low_C);
        ByteSerializer.serializeBoolean(stream, chr_high_E);
        ByteSerializer.serializeInt(stream, prev_ppu);
        ByteSerializer.serializeBoolean(stream, h_mirror);
    }

    @Override
    public void deserialize(DataInputStream stream) throws IOException {
        super.deserialize(stream);
        prg_bank = ByteSerializer.deserializeInt(stream);
        ByteSerializer.deserializeIntArray(stream, chr_low_bank);
        ByteSerializer.deserializeIntArray(stream, chr_high_bank);
        chr_low_C = ByteSerializer.deserializeBoolean(stream);
        chr_high_E = ByteSerializer.deserializeBoolean(stream);
        prev_ppu = ByteSerializer.deserializeInt(stream);
        h_mirror = ByteSerializer.deserializeBoolean(stream);
    }
}
