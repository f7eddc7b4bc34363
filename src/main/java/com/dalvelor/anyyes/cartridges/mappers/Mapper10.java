package com.dalvelor.anyyes.cartridges.mappers;

import com.dalvelor.anyyes.NESMapper;
import com.dalvelor.anyyes.cartridges.NESCartridge;
import com.dalvelor.anyyes.video.NESPPU;
import com.dalvelor.util.serialize.ByteSerializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Emulates latch-driven CHR switching. Writes to PRG ROM space set a 16 KiB PRG bank, four CHR
 * bank numbers and mirroring. PPUTick watches the PPU address bus and flips one of two latches
 * after a fetch from a trigger tile; each latch picks which of its two bank numbers fills its 4
 * KiB CHR slot. Every change goes through applyState, which remaps PRG slot 0, both CHR slots and
 * mirroring.
 */
public class Mapper10 extends NESMapper
{
	int prg_bank;
	boolean h_mirror;
	int[] chr_low_bank = new int[2];
	int[] chr_high_bank = new int[2];

	// Hacky way to keep track of whether the latches are activated or not
	// True = activated for $FE, False = activated for $FD
	boolean chr_low_C;
	boolean chr_high_E;

	// Easiest way to keep track of latches
	int prev_ppu;

	public Mapper10(NESCartridge cartridge)
	{
		super(cartridge, 1, false, false, true);
		// Slot 1 is set only here, since applyState never remaps it.
		mapPRG(16, 1, -1);
		applyState();
	}

	private final void applyState()
	{
		mapPRG(16, 0, prg_bank);
		// Each latch selects bank 0 when set at $FD (false) and bank 1 when set at $FE (true).
		mapCHR(4, 0, chr_low_bank[(chr_low_C) ? 1 : 0]);
		mapCHR(4, 1, chr_high_bank[(chr_high_E) ? 1 : 0]);
		setMirroring((h_mirror) ? NESPPU.MIRROR_HORIZONTAL : NESPPU.MIRROR_VERTICAL);
	}

	@Override
	public final void writePRGROM(int address, int value)
	{
		// Address bits 12-14 pick the register; $C000 gives (0xC000 >> 12) & 7 = 4, so
		// chr_low_bank[1]. Cases 0 and 1 change nothing, though applyState still runs.
		switch ((address >> 12) & 0x07) {
			case 0x02: prg_bank = value & 0x0F; break;

			case 0x03: chr_low_bank[0] = value & 0x1F; break;
			case 0x04: chr_low_bank[1] = value & 0x1F; break;

			case 0x05: chr_high_bank[0] = value & 0x1F; break;
			case 0x06: chr_high_bank[1] = value & 0x1F; break;

			case 0x07: h_mirror = (value & 0x01) != 0; break;
		}
		applyState();
	}

	@Override
	public final void PPUTick()
	{
		// The mask clears bits 0-2 and bit 12, so any address from $0FD8-$0FDF or $1FD8-$1FDF
		// gives 0xFD8 (likewise for $xFE8).
		int masked_addr = ppu.address_bus & 0x2FF8;
		if (masked_addr == 0xFD8 || masked_addr == 0xFE8) {
			// Latch only switches once the fetch has moved on
		} else if (prev_ppu >= 0xFD8 && prev_ppu <= 0xFDF) {
			// A latch flips on the first tick after the bus leaves a trigger range, judged by the
			// unmasked prev_ppu; $0Fxx ranges drive the low latch and $1Fxx ranges the high latch.
			chr_low_C = false;
			applyState();
		} else if (prev_ppu >= 0xFE8 && prev_ppu <= 0xFEF) {
			chr_low_C = true;
			applyState();
		} else if (prev_ppu >= 0x1FD8 && prev_ppu <= 0x1FDF) {
			chr_high_E = false;
			applyState();
		} else if (prev_ppu >= 0x1FE8 && prev_ppu <= 0x1FEF) {
			chr_high_E = true;
			applyState();
		}

		// Saved on every tick, after the checks, so the next tick compares against this address.
		prev_ppu = ppu.address_bus;
	}

	@Override
	public void serialize(DataOutputStream stream) throws IOException {
		super.serialize(stream);

		ByteSerializer.serializeInt(stream, prg_bank);
		ByteSerializer.serializeBoolean(stream, h_mirror);
		ByteSerializer.serializeIntArray(stream, chr_low_bank);
		ByteSerializer.serializeIntArray(stream, chr_high_bank);
		ByteSerializer.serializeBoolean(stream, chr_low_C);
		ByteSerializer.serializeBoolean(stream, chr_high_E);

		ByteSerializer.serializeInt(stream, prev_ppu);
	}

	@Override
	public void deserialize(DataInputStream stream) throws IOException {
		super.deserialize(stream);

		prg_bank = ByteSerializer.deserializeInt(stream);
		h_mirror = ByteSerializer.deserializeBoolean(stream);
		ByteSerializer.deserializeIntArray(stream, chr_low_bank);
		ByteSerializer.deserializeIntArray(stream, chr_high_bank);
		chr_low_C = ByteSerializer.deserializeBoolean(stream);
		chr_high_E = ByteSerializer.deserializeBoolean(stream);

		prev_ppu = ByteSerializer.deserializeInt(stream);
	}
}
