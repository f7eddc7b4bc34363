/*
 * Uses one register written anywhere in PRG ROM space: bits 0–2 pick a 32k PRG bank, and bit 4
 * picks which single nametable all four show. For example, 0x13 selects bank 3 with the high
 * screen. CHR stays on 8k bank 0 from the constructor.
 */
package com.dalvelor.anyyes.cartridges.mappers;

import com.dalvelor.anyyes.NESMapper;
import com.dalvelor.anyyes.cartridges.NESCartridge;
import com.dalvelor.anyyes.video.NESPPU;
import com.dalvelor.util.serialize.ByteSerializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Mapper7 extends NESMapper {
	private int reg;

	public Mapper7(NESCartridge cartridge) {
		super(cartridge, 1, false);
		mapCHR(8, 0, 0);
		applyState();
	}

	private final void applyState() {
		setMirroring((reg & 0x10) == 0 ? NESPPU.MIRROR_ONE_SCREEN_LOW : NESPPU.MIRROR_ONE_SCREEN_HIGH);
		mapPRG(32, 0, reg & 7);
	}

	@Override
	public final void writePRGROM(int address, int value) {
		// The whole value is kept, and applyState masks out the bits it needs.
		reg = value;
		applyState();
	}

	@Override
	public void serialize(DataOutputStream stream) throws IOException {
		super.serialize(stream);
		ByteSerializer.serializeInt(stream, reg);
	}

	@Override
	public void deserialize(DataInputStream stream) throws IOException {
		super.deserialize(stream);
		reg = ByteSerializer.deserializeInt(stream);
	}
}
