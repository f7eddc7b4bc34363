/*
 * Drives banking through a command and parameter pair: a write below 0xa000 latches a 4-bit
 * command, and a write from 0xa000 to 0xbfff applies a value to it. Commands 0–7 set 1k CHR banks
 * and 8 chooses SRAM or a PRG ROM bank at 0x6000. Commands 9–0x0b set 8k PRG windows 0–2, 0x0c
 * sets mirroring, and 0x0d–0x0f control a 16-bit IRQ counter. Each parameter write ends in
 * applyState, which re-maps everything from the stored fields, while CPUTick decrements the
 * counter once per CPU tick.
 */
package com.dalvelor.anyyes.cartridges.mappers;

import com.dalvelor.anyyes.NESMapper;
import com.dalvelor.anyyes.cartridges.NESCartridge;
import com.dalvelor.anyyes.video.NESPPU;
import com.dalvelor.util.serialize.ByteSerializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Mapper69 extends NESMapper {
	int command;
	int[] chr_bank;
	int[] prg_bank = new int[3];
	int mirroring, ram_prg_bank, prg_ram_map;
	boolean ram_enabled;
	int irq_counter;
	boolean irq_dec, irq_enable;

	public Mapper69(NESCartridge cartridge) {
		super(cartridge, 0, false, true, false);
		chr_bank = new int[8];
		// The top 8k window is mapped to bank -1 only here; applyState re-maps windows 0–2 alone,
		// so this one stays fixed.
		mapPRG(8, 3, -1);
		ram_enabled = true;
		applyState();
	}

	public final void applyState() {
		for (int i = 0; i < 3; i++)
			mapPRG(8, i, prg_bank[i]);

		for (int i = 0; i < 8; i++)
			mapCHR(1, i, chr_bank[i]);

		// prg_ram_map is the prg_rom offset readSRAM uses for 0x6000 and up; it is recomputed only
		// while ROM is selected there, the only case in which readSRAM uses it.
		if (!ram_enabled)
			prg_ram_map = (8 * 1024 * ram_prg_bank + 8 * 1024) % program_size;

		switch (mirroring) {
			case 0:
				setMirroring(NESPPU.MIRROR_VERTICAL);
				break;
			case 1:
				setMirroring(NESPPU.MIRROR_HORIZONTAL);
				break;
			case 2:
				setMirroring(NESPPU.MIRROR_ONE_SCREEN_LOW);
				break;
			case 3:
				setMirroring(NESPPU.MIRROR_ONE_SCREEN_HIGH);
				break;
		}
	}

	@Override
	public final void writePRGROM(int address, int value) {
		// Addresses from 0xc000 upward match no branch and so skip applyState.
		if (address < 0xa000) {
			// Command select
			command = value & 0x0f;
		} else if (address < 0xc000) {
			if (command <= 7) {
				// CHR bank select
				chr_bank[command] = value;
			} else if (command == 8) {
				// PRG ram control
				if (value <= 0x7f && value >= 0x40)
					return;

				// Bit 6 set sends 0x6000 reads to SRAM; bit 6 clear sends them to the PRG ROM bank
				// in bits 0–5.
				ram_enabled = (value & 0x40) != 0;
				ram_prg_bank = value & 0x3f;
			} else if (command <= 0x0b) {
				// PRG bank select
				prg_bank[command - 9] = value & 0x3f;
			} else if (command == 0x0c) {
				// Mirroring
				mirroring = value & 0x03;
			} else if (command <= 0x0f) {
				if (command == 0x0d) {
					// IRQ control
					irq_enable = (value & 0x01) != 0;

					// Any write to the IRQ control register acknowledges a pending IRQ; bit 0
					// enables the IRQ and bit 7 the counter.
					irq_dec = (value & 0x80) != 0;
					// Acknowledge interrupt
					cartridge.nes.cpu.setIRQ(1, false);
				} else if (command == 0x0e) {
					// IRQ low counter
					irq_counter = (irq_counter & 0xff00) | value;
				} else if (command == 0x0f) {
					// IRQ high counter
					irq_counter = (irq_counter & 0x00ff) | (value << 8);
				}
			}
			applyState();
		}
	}

	@Override
	public final int readSRAM(int address) {
		if (ram_enabled)
			return cartridge.readFromSRAM(address);
		else
			return cartridge.prg_rom[prg_ram_map + (address - 0x6000)] & 0xFF;
	}

	@Override
	public final void CPUTick() {
		if (irq_dec) {
			// Decrement counter
			irq_counter = (irq_counter - 1) & 0xffff;

			// The IRQ fires on the wrap from 0 to 0xffff: a counter of 1 reaches 0 on one tick and
			// fires on the next. Within this class, only command 0x0d lowers the line again.
			if (irq_enable && irq_counter == 0xffff) {
				cartridge.nes.cpu.setIRQ(1, true);
			}
		}
	}

	@Override
	public void serialize(DataOutputStream stream) throws IOException {
		super.serialize(stream);
		// The order must match deserialize field for field.
		ByteSerializer.serializeInt(stream, command);
		ByteSerializer.serializeIntArray(stream, chr_bank);
		ByteSerializer.serializeIntArray(stream, prg_bank);
		ByteSerializer.serializeInt(stream, mirroring);
		ByteSerializer.serializeInt(stream, ram_prg_bank);
		ByteSerializer.serializeInt(stream, prg_ram_map);
		ByteSerializer.serializeBoolean(stream, ram_enabled);
		ByteSerializer.serializeInt(stream, irq_counter);
		ByteSerializer.serializeBoolean(stream, irq_dec);
		ByteSerializer.serializeBoolean(stream, irq_enable);
	}

	@Override
	public void deserialize(DataInputStream stream) throws IOException {
		super.deserialize(stream);
		command = ByteSerializer.deserializeInt(stream);
		ByteSerializer.deserializeIntArray(stream, chr_bank);
		ByteSerializer.deserializeIntArray(stream, prg_bank);
		mirroring = ByteSerializer.deserializeInt(stream);
		ram_prg_bank = ByteSerializer.deserializeInt(stream);
		prg_ram_map = ByteSerializer.deserializeInt(stream);
		ram_enabled = ByteSerializer.deserializeBoolean(stream);
		irq_counter = ByteSerializer.deserializeInt(stream);
		irq_dec = ByteSerializer.deserializeBoolean(stream);
		irq_enable = ByteSerializer.deserializeBoolean(stream);
	}
}
