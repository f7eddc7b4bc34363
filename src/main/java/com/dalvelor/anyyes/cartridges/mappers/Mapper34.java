/*
 * Maps one 32KB PRG bank. Carts with CHR ROM take the PRG bank and two 4KB CHR bank numbers from
 * writes to $7FFD-$7FFF; other carts take the PRG bank from any write to the ROM area.
 */
package com.dalvelor.anyyes.cartridges.mappers;

import com.dalvelor.anyyes.cartridges.NESCartridge;

class Mapper34 extends NESMapper {

    private final boolean is_nina;

    public Mapper34(NESCartridge cartridge) {
        super(cartridge, 1, false);
        mapPRG(32, 0, 0);
        // Having CHR ROM selects the variant whose registers sit in SRAM space.
        is_nina = chr_size > 0;
    }

    @Override
    public final void writePRGROM(final int address, final int value) {
        if (is_nina) {
            return;
        }
        mapPRG(32, 0, value);
    }

    @Override
    public final void writeSRAM(int address, int value) {
        if(!is_nina) {
            super.writeSRAM(address, value);
        }

        switch (address) {
            // bank select
            case 0x7FFD:
                mapPRG(32, 0, value);
                break;
            // chr bank 1
            case 0x7FFE:
                // Only the low 4 bits are used, giving up to 16 banks of 4KB before mapCHR wraps.
                mapCHR(4, 0, value & 0x0F);
                break;
            // chr bank 2
            case 0x7FFF:
                mapCHR(4, 1, value & 0x0F);
                break;
        }
        super.writeSRAM(address, value);
    }
}
