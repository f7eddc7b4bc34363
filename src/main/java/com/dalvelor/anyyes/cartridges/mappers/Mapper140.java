package com.dalvelor.anyyes.cartridges.mappers;

import com.dalvelor.anyyes.NESMapper;
import com.dalvelor.anyyes.cartridges.NESCartridge;
import com.dalvelor.util.serialize.ByteSerializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Takes its single register through writeSRAM rather than PRG ROM writes, selecting a 32 KiB PRG
 * bank and an 8 KiB CHR bank that applyState maps together.
 */
public class Mapper140 extends NESMapper
{
	int prg_bank;
	int chr_bank;

	public Mapper140(NESCartridge cartridge)
	{
		super(cartridge, -1, false);
		applyState();
	}

	private final void applyState()
	{
		mapPRG(32, 0, prg_bank);
		mapCHR(8, 0, chr_bank);
	}

	@Override public final void writeSRAM(int address, int value)
	{
		// The low nibble picks CHR and the high nibble PRG; writing 0x27 gives CHR bank 7 and PRG
		// bank 2.
		chr_bank = value & 0x0F;
		prg_bank = value >> 4;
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
