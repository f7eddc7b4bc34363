package com.dalvelor.anyyes.cartridges.mappers;

import com.dalvelor.anyyes.NESMapper;
import com.dalvelor.anyyes.cartridges.NESCartridge;
import com.dalvelor.anyyes.video.NESPPU;
import com.dalvelor.util.serialize.ByteSerializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Fixes one 32 KiB PRG bank, CHR slot 0 to bank 0 and vertical mirroring; any write switches only
 * the second 4 KiB CHR slot.
 */
public class Mapper13 extends NESMapper
{
	int chr_bank;

	public Mapper13(NESCartridge cartridge)
	{
		super(cartridge, 2, true);
		mapPRG(32, 0, 0);
		mapCHR(4, 0, 0);
		chr_bank = 0;
		setMirroring(NESPPU.MIRROR_VERTICAL);
		applyState();
	}

	private final void applyState()
	{
		mapCHR(4, 1, chr_bank);
	}

	@Override
	public final void write(int address, int value)
	{
		// Only bits 0-1 are kept, so writing 0x07 selects bank 3.
		chr_bank = value & 0x03;
		applyState();
	}

	@Override
	public void serialize(DataOutputStream stream) throws IOException {
		super.serialize(stream);
		ByteSerializer.serializeInt(stream, chr_bank);
	}

	@Override
	public void deserialize(DataInputStream stream) throws IOException {
		super.deserialize(stream);
		chr_bank = ByteSerializer.deserializeInt(stream);
	}
}
