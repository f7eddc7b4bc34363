/*
 * Maps a fixed 32KB PRG bank and 8KB CHR bank, and lets each PRG write decide whether CHR reads
 * see the ROM or return 0xFF.
 */
package com.dalvelor.anyyes.cartridges.mappers;

import com.dalvelor.anyyes.cartridges.NESCartridge;
import com.dalvelor.util.serialize.ByteSerializer;
import com.dalvelor.util.serialize.SerializationInfo;

import java.io.IOException;

public class Mapper185 extends NESMapper {

    private boolean chr_enabled;

    public Mapper185(NESCartridge cartridge) {
        super(cartridge, 1, false);
        mapPRG(32, 0, 0);
        mapCHR(8, 0, 0);
        chr_enabled = true;
    }

    @Override
    public final void writePRGROM(final int address, final int value) {
        // CHR stays enabled only when the low nibble is nonzero and the value is not 0x13; for
        // example 0x21 enables it, while 0x20 and 0x13 disable it.
        chr_enabled = (value & 0x0F) != 0 && value != 0x13;
    }

    @Override
    public int readCHR(int address) {
        return chr_enabled ? super.readCHR(address) : 0xFF;
    }

    @Override
    public void serialization(SerializationInfo info) throws IOException {
        super.serialization(info);
        chr_enabled = ByteSerializer.serializationBoolean(info, chr_enabled);
    }
}
