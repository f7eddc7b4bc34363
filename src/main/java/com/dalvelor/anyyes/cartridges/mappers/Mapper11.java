package com.dalvelor.anyyes.cartridges.mappers;

import com.dalvelor.anyyes.NESMapper;
import com.dalvelor.anyyes.cartridges.NESCartridge;
import com.dalvelor.util.serialize.ByteSerializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A single register written anywhere in PRG ROM space selects a 32 KiB PRG bank and an 8 KiB CHR
 * bank, both remapped at once by applyState.
 */
public class Mapper11 extends NESMapper
{
	int prg_bank;
	int chr_bank;

	public Mapper11(NESCartridge cartridge)
	{
		super(cartridge, 1, true);
		applyState();
	}

	private final void applyState()
	{
		mapPRG(32, 0, prg_bank);
		mapCHR(8, 0, chr_bank);
	}

	@Override
	public final void writePRGROM(int address, int value)
	{
		// Only bits 0-1 select PRG, while bits 4 and up select CHR; writing 0x53 gives PRG bank 3
		// and CHR bank 5.
		prg_bank = value & 0x03;
		chr_bank = value >> 4;
		applyState();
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
