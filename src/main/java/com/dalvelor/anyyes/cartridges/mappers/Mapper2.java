/*
 * Emulates a board with one switchable 16K PRG slot at $8000, a fixed last 16K slot and a fixed 8K
 * CHR bank. Any PRG-area write becomes the bank number.
 */
package com.dalvelor.anyyes.cartridges.mappers;

import com.dalvelor.anyyes.NESMapper;
import com.dalvelor.anyyes.cartridges.NESCartridge;
import com.dalvelor.anyyes.video.NESPPU;
import com.dalvelor.util.serialize.ByteSerializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Mapper2 extends NESMapper {

	int reg;
	final boolean uxrom;
	
	public Mapper2(NESCartridge cartridge) {
		super(cartridge, 1, false);
		// Larger images use an 8-bit bank mask and smaller ones a 4-bit mask, so reg 0x13 maps
		// bank 3 on a small image.
		uxrom = this.cartridge.prg_rom_chunk_size > 16;
		// Any header mirroring other than vertical falls back to horizontal.
		setMirroring(mirroring == NESPPU.MIRROR_VERTICAL ? NESPPU.MIRROR_VERTICAL : NESPPU.MIRROR_HORIZONTAL);
		mapPRG(16, 1, -1);
		mapCHR(8, 0, 0);
		applyState();
	}
	
	
	
	public final void applyState() {
		mapPRG(16, 0, reg & (uxrom ? 0xFF : 0x0F));
	}
	
	
	
	public final void writePRGROM(int address, int value) {
		reg = value;
		applyState();
	}
	
	
	
	public void serialize(DataOutputStream stream) throws IOException {
		super.serialize(stream);
		ByteSerializer.serializeInt(stream, reg);
	}
	
	
	
	public void deserialize(DataInputStream stream) throws IOException {
		super.deserialize(stream);
		reg = ByteSerializer.deserializeInt(stream);
	}

}
