/*
 * Emulates a board with fixed PRG and one switchable 8K CHR bank, chosen by the low two bits of
 * the last value passed to write.
 */
package com.dalvelor.anyyes.cartridges.mappers;

import com.dalvelor.anyyes.NESMapper;
import com.dalvelor.anyyes.cartridges.NESCartridge;
import com.dalvelor.anyyes.video.NESPPU;
import com.dalvelor.util.serialize.ByteSerializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Mapper3 extends NESMapper {

	int reg;
	final boolean prg_16k = cartridge.prg_rom_chunk_size == 1;
	
	public Mapper3(NESCartridge cartridge) {
		super(cartridge, 1, false);
		// Any header mirroring other than vertical becomes horizontal.
		setMirroring(mirroring == NESPPU.MIRROR_VERTICAL ? NESPPU.MIRROR_VERTICAL : NESPPU.MIRROR_HORIZONTAL);
		applyState();
	}
	
	private final void applyState() {
		// A single 16K chunk appears in both halves; larger images map chunks 0 and 1.
		if (prg_16k) {
			mapPRG(16, 0, 0);
			mapPRG(16, 1, 0);
		} else {
			mapPRG(16, 0, 0);
			mapPRG(16, 1, 1);
		}
		mapCHR(8, 0, reg & 3);
	}
	
	
	
	public final void write(int address, int value) {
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
