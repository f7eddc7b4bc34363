package com.dalvelor.anyyes.cartridges.mappers;

import com.dalvelor.anyyes.cartridges.NESCartridge;
import com.dalvelor.util.serialize.ByteSerializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Reuses the inherited bank registers for nametable selection: bit 7 of a CHR register picks which
 * 1 KiB nametable an area uses, while mirror_mode decides which registers are consulted.
 */
public class Mapper118 extends Mapper4
{
	boolean mirror_mode;

	public Mapper118(NESCartridge cartridge, boolean revision_a)
	{
		super(cartridge, revision_a, false, true, 1);
	}

	@Override protected final void writeRegister(int value)
	{
		regs[reg_8000 & 0x07] = value;
		// Bit 7 of reg_8000 is read at each data write, not when reg_8000 itself changes.
		mirror_mode = (reg_8000 & 0x80) != 0;
	}

	@Override public final int mirrorNTAddr(int address)
	{
		int r;
		if (!mirror_mode) {
			// Normal mode uses register 0 for $2000-$27FF and register 1 above; inverted mode
			// gives each 1 KiB quadrant its own register, 2 through 5.
			r = (address < 0x2800) ? 0 : 1;
		} else {
			if (address < 0x2400) r = 2;
			else if (address < 0x2800) r = 3;
			else if (address < 0x2C00) r = 4;
			else r = 5;
		}

		// In inverted mode, address 0x2C10 with regs[5] = 0x80 gives 0x010 + 0x400 = 0x410.
		return (address & 0x03FF) + ((regs[r] & 0x80) != 0 ? 0x400 : 0);
	}

	@Override
	public void serialize(DataOutputStream stream) throws IOException {
		super.serialize(stream);
		ByteSerializer.serializeBoolean(stream, mirror_mode);
	}

	@Override
	public void deserialize(DataInputStream stream) throws IOException {
		super.deserialize(stream);
		mirror_mode = ByteSerializer.deserializeBoolean(stream);
	}
}
