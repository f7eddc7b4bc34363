/*
 * Switches a 32k PRG bank and an 8k CHR bank together from one register written anywhere in PRG
 * ROM space. applyState maps both from the stored fields, so the constructor starts at bank 0 of
 * each.
 */
package com.dalvelor.anyyes.cartridges.mappers;

import com.dalvelor.anyyes.NESMapper;
import com.dalvelor.anyyes.cartridges.NESCartridge;
import com.dalvelor.util.serialize.ByteSerializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Mapper66 extends NESMapper {
	int prg_bank, chr_bank;

	public Mapper66(NESCartridge cartridge) {
		super(cartridge, -1, false);
		applyState();
	}

	private final void applyState() {
		mapPRG(32, 0, prg_bank);
		mapCHR(8, 0, chr_bank);
	}

	@Override
	public final void writePRGROM(int address, int value) {
		// Bits 0–1 pick the CHR bank and bits 4–5 the PRG bank, and the address is ignored; e.g.
		// 0x21 selects PRG bank 2 and CHR bank 1.
		chr_bank = value & 0x03;
		prg_bank = (value & 0x30) >> 4;
		applyState();
	}

	@Override
	public final void writeSRAM(int address, int value) {
		// The board decodes no register below $8000, so writes to the SRAM range switch no bank.
		super.writeSRAM(address, value);
	}

	@Override
	public void serialize(DataOutputStream stream) throws IOException {
		super.serialize(stream);
		ByteSerializer.serializeInt(stream, prg_bank);
		ByteSerializer.serializeInt(stream, chr_bank);
	}

	@Override
	public void deserialize(DataInputStream stream) throws IOException {
		super.deserialize(stream);
		prg_bank = ByteSerializer.deserializeInt(stream);
		chr_bank = ByteSerializer.deserializeInt(stream);
	}
}
