package com.dalvelor.anyyes.cartridges.mappers;

import com.dalvelor.anyyes.cartridges.NESCartridge;
import com.dalvelor.util.serialize.ByteSerializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Each of registers 0-5 carries a flag in bit 6, stored in reg_ram and passed with the bank to
 * mapCHR, while bits 0-5 give the bank number. applyCHRModes replaces the inherited CHR layout to
 * forward those flags.
 */
public class Mapper119 extends Mapper4
{
	boolean[] reg_ram = new boolean[6];

	public Mapper119(NESCartridge cartridge, boolean revision_a)
	{
		super(cartridge, revision_a, false, true, 1);
		// Field initializers such as reg_ram run only after the superclass constructor returns, so
		// the state is applied again here.
		applyState();
	}

	@Override protected final void applyCHRModes()
	{
		// Bit 7 of reg_8000 swaps halves; the 2 KiB banks take regs >> 1, so regs[0] = 0x0A maps 2
		// KiB bank 5.
		if ((reg_8000 & 0x80) == 0) {
			// CHR A12 not inverted
			mapCHR(2, 0, regs[0] >> 1, reg_ram[0]);
			mapCHR(2, 1, regs[1] >> 1, reg_ram[1]);
			for (int i = 0; i < 4; i++) mapCHR(1, 4+i, regs[2+i], reg_ram[2+i]);
		} else {
			// CHR A12 inverted
			for (int i = 0; i < 4; i++) mapCHR(1, i, regs[2+i], reg_ram[2+i]);
			mapCHR(2, 2, regs[0] >> 1, reg_ram[0]);
			mapCHR(2, 3, regs[1] >> 1, reg_ram[1]);
		}
	}

	@Override protected final void writeRegister(int value)
	{
		int r = reg_8000 & 0x07;
		// Registers 6 and 7 keep the full value, with no flag.
		if (r > 5) {
			regs[r] = value;
		} else {
			regs[r] = value & 0x3F;
			// Writing 0x45 stores bank 0x05 with the flag set.
			reg_ram[r] = (value & 0x40) != 0;
		}
	}

	@Override
	public void serialize(DataOutputStream stream) throws IOException {
		super.serialize(stream);
		ByteSerializer.serializeBooleanArray(stream, reg_ram);
	}

	@Override
	public void deserialize(DataInputStream stream) throws IOException {
		super.deserialize(stream);
		ByteSerializer.deserializeBooleanArray(stream, reg_ram);
	}
}
