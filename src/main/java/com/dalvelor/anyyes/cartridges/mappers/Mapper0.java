/*
 * Maps one fixed 32 KiB PRG bank and one 8 KiB CHR bank at construction, and ignores every CPU
 * write.
 */
package com.dalvelor.anyyes.cartridges.mappers;

import com.dalvelor.anyyes.NESMapper;
import com.dalvelor.anyyes.cartridges.NESCartridge;

public class Mapper0 extends NESMapper
{
	public Mapper0(NESCartridge cartridge)
	{
		super(cartridge, 1, false);
		mapPRG(32, 0, 0);
		mapCHR(8, 0, 0);
	}

	@Override public final void write(int address, int value) { }
}
