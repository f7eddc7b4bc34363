/*
 * Fixes the upper 16k PRG window to bank -1 and CHR to 8k bank 0 at construction, then switches
 * only the lower 16k window. Writes to 0xc000–0xffff, where address bits 14 and 15 are set, select
 * that bank; other PRG ROM writes are ignored.
 */
package com.dalvelor.anyyes.cartridges.mappers;

import com.dalvelor.anyyes.NESMapper;
import com.dalvelor.anyyes.cartridges.NESCartridge;
import com.dalvelor.util.serialize.ByteSerializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Mapper71 extends NESMapper {

	int prg_bank;

	public Mapper71(NESCartridge cartridge) {
		super(cartridge, 1, false);
		mapPRG(16, 1, -1);
		mapCHR(8, 0, 0);
		prg_bank = 0;
		applyState();
	}

	private final void applyState() {
		mapPRG(16, 0, prg_bank);
	}

	@Override
	public void writePRGROM(int address, int value) {
		if ((address & 0xc000) == 0xc000) {
			prg_bank = value;
			applyState();
		}
	}

	@Override
	public void serialize(DataOutputStream stream) throws IOException {
		super.serialize(stream);
		ByteSerializer.serializeInt(stream, prg_bank);
	}

	@Override
	public void deserialize(DataInputStream stream) throws IOException {
		super.deserialize(stream);
		prg_bank = ByteSerializer.deserializeInt(stream);
	}
}
