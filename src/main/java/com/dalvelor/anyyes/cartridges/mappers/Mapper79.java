/*
 * Maps one 32KB PRG bank and one 8KB CHR bank, both chosen by a single write below $6000.
 */
package com.dalvelor.anyyes.cartridges.mappers;

import com.dalvelor.anyyes.cartridges.NESCartridge;

class Mapper79 extends NESMapper {
    public Mapper79(NESCartridge cartridge) {
        super(cartridge, 1, false);
        mapPRG(32, 0, 0);
        mapCHR(8, 0, 0);
    }

    @Override
    public void writeCartRAM(int address, int value) {
        // Capture writes in $4000-$5FFF that have address bit 8 set
        if((address & 0xE100) == 0x4100) {
            // Example: value 0x0D selects PRG bank 1 and CHR bank 5.
            mapPRG(32, 0, (value & 0x08) >> 3);
            mapCHR(8, 0, value & 0x07);
        }
    }
}
