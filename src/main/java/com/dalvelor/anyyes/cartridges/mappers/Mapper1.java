/*
 * Emulates a serially loaded mapper. PRG ROM writes shift one bit at a time into temp_reg, and the
 * fifth write stores it into one of four registers chosen by the address. Each stored value or
 * reset calls applyState, which rebuilds PRG banks, CHR banks and mirroring from regs.
 */
package com.dalvelor.anyyes.cartridges.mappers;

import com.dalvelor.anyyes.NESMapper;
import com.dalvelor.anyyes.cartridges.NESCartridge;
import com.dalvelor.anyyes.video.NESPPU;
import com.dalvelor.util.serialize.ByteSerializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Mapper1 extends NESMapper
{
	/**
	 * regs[0] holds mode and mirroring bits, regs[1] and regs[2] the CHR banks (regs[1] bit 4 also
	 * picks the SUROM chip), and regs[3] the PRG bank.
	 */
	final int[] regs;
	int temp_reg;
	int writes;
	final boolean surom;
	/**
	 * Starts high so the first write is never dropped as too close to a previous one.
	 */
	int ticks_since_write = 999;

	public Mapper1(NESCartridge cartridge)
	{
		super(cartridge, 1, false, true, false);

		regs = new int[4];
		// Bits 3 and 2 set give 16 KiB mode, with slot 0 switchable and slot 1 fixed to bank 0x0F.
		regs[0] = 0xC;

		// With 32 or more 16 KiB chunks, PRG is split into 256 KiB (0x40000) chips, picked by
		// regs[1] bit 4.
		if (this.cartridge.prg_rom_chunk_size >= 32) {
			this.surom = true;
			setPRGChipSize(0x40000);
		} else {
			this.surom = false;
		}

		applyState();
	}

	private void applyState()
	{
		// Program Memory Switching
		if ((regs[0] & 0x08) != 0) {
			if ((regs[0] & 0x04) != 0) {
				// 16 KiB Mode
				mapPRG(16, 0, regs[3] & 0x0F);
				mapPRG(16, 1, 0x0F);
			} else {
				mapPRG(16, 0, 0x00);
				mapPRG(16, 1, regs[3] & 0x0F);
			}
		} else {
			// 32 KiB mode
			mapPRG(32, 0, (regs[3] & 0x0F) >> 1);
		}

		// Program Memory Chip Switching (SUROM)
		if (surom) setPRGChip((regs[1] >> 4) & 0x01);


		// Character Memory Switching
		if ((regs[0] & 0x10) != 0) {
			// Two 4KiB banks
			mapCHR(4, 0, regs[1]);
			mapCHR(4, 1, regs[2]);
		} else {
			// One 8 KiB bank
			mapCHR(8, 0, regs[1] >> 1);
		}

		// Mirroring
		switch (regs[0] & 0x03) {
			case 0: setMirroring(NESPPU.MIRROR_ONE_SCREEN_LOW); break;
			case 1: setMirroring(NESPPU.MIRROR_ONE_SCREEN_HIGH); break;
			case 2: setMirroring(NESPPU.MIRROR_VERTICAL); break;
			case 3: setMirroring(NESPPU.MIRROR_HORIZONTAL); break;
		}
	}

	@Override
	public void writePRGROM(int address, int value)
	{
		// A write 0 or 1 CPU ticks after the last accepted one is dropped without resetting the
		// counter.
		if (ticks_since_write <= 1) return;
		ticks_since_write = 0;

		if ((value & 0x80) != 0) {
			writes = 0;
			temp_reg = 0;
			regs[0] |= 0x0C;
			applyState();
		} else {
			// Each bit enters at bit 4 and moves down, so writing bits 1,0,1,1,0 in order gives
			// 0x0D.
			temp_reg = (temp_reg >> 1) | ((value & 0x01) << 4);
			if (++writes == 5) {
				// Address bits 13-14 pick the register; $A000 gives (0xA000 >> 13) & 3 = 1.
				regs[(address >> 13) & 0x03] = temp_reg;
				writes = 0;
				temp_reg = 0;
				applyState();
			}
		}
	}

	@Override
	public final void CPUTick() { ticks_since_write++; }

	@Override
	public void serialize(DataOutputStream stream) throws IOException {
		super.serialize(stream);
		ByteSerializer.serializeInt(stream, temp_reg);
		ByteSerializer.serializeInt(stream, writes);
		ByteSerializer.serializeIntArray(stream, regs);
		ByteSerializer.serializeInt(stream, ticks_since_write);
	}

	@Override
	public void deserialize(DataInputStream stream) throws IOException {
		super.deserialize(stream);
		temp_reg = ByteSerializer.deserializeInt(stream);
		writes = ByteSerializer.deserializeInt(stream);
		ByteSerializer.deserializeIntArray(stream, regs);
		ticks_since_write = ByteSerializer.deserializeInt(stream);
	}
}
