/*
 * Emulates a board with three switchable 8K PRG slots and a fixed last slot. It also has eight 1K
 * CHR slots that can each point at CHR ROM or at a 1K page of ciRAM, and per-quadrant nametable
 * mapping. writePRGROM handles banking, and writeCartRAM handles a 15-bit up-counting IRQ timer
 * that CPUTick advances. applyState pushes the PRG and CHR registers into the base maps after each
 * PRG-area write, while readCHR, writeCHR, readNT and writeNT check the per-slot flags on every
 * access.
 */
package com.dalvelor.anyyes.cartridges.mappers;

import com.dalvelor.anyyes.NESMapper;
import com.dalvelor.anyyes.cartridges.NESCartridge;
import com.dalvelor.anyyes.video.NESPPU;
import com.dalvelor.util.serialize.ByteSerializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Mapper19 extends NESMapper {

	 
	int[] prg_banks = new int[3];
	int[] chr_banks = new int[8];
	
	/**
	 * True where a CHR slot reads and writes ciRAM page chr_banks[slot] (0 or 1) instead of CHR
	 * ROM.
	 */
	boolean[] chr_nt_ram = new boolean[8];
	
	/**
	 * Stays false until the first $C000-$DFFF write. Before that, nametables follow the mirroring
	 * set in applyState; afterwards nt_bank and nt_chr decide each quadrant.
	 */
	boolean mirror_mode;
	/**
	 * For a ROM quadrant this holds a byte offset into chr_rom; for a RAM quadrant it holds a
	 * ciRAM page number, 0 or 1.
	 */
	int[] nt_bank = new int[4];
	boolean[] nt_chr = new boolean[4];
	
	
	int irq_counter;
	boolean irq_inc;
	
	
	public Mapper19(NESCartridge cartridge) {
		super(cartridge, 1, false, true, false);
		// Slot 3 is set once here with bank index -1, and applyState never remaps it.
		mapPRG(8, 3, -1);
		
		applyState();
	}
	
	
	
	private void applyState() {
		// Only the low 6 bits select a bank, because the top two bits of prg_banks[0] choose
		// mirroring and those of prg_banks[1] gate ciRAM in the CHR slots.
		mapPRG(8, 0, prg_banks[0] & 0x3F);
		mapPRG(8, 1, prg_banks[1] & 0x3F);
		mapPRG(8, 2, prg_banks[2] & 0x3F);
		mapCHR(1, 0, chr_banks[0]);
		mapCHR(1, 1, chr_banks[1]);
		mapCHR(1, 2, chr_banks[2]);
		mapCHR(1, 3, chr_banks[3]);
		mapCHR(1, 4, chr_banks[4]);
		mapCHR(1, 5, chr_banks[5]);
		mapCHR(1, 6, chr_banks[6]);
		mapCHR(1, 7, chr_banks[7]);
		
		// Example: prg_banks[0]=0x85 maps bank 5, and with bits 7-6 equal to 2 it selects
		// horizontal mirroring.
		switch(((prg_banks[0]) & 0xC0) >> 6) {
			case 0: setMirroring(NESPPU.MIRROR_ONE_SCREEN_LOW); break;
			case 1: setMirroring(NESPPU.MIRROR_VERTICAL); break;
			case 2: setMirroring(NESPPU.MIRROR_HORIZONTAL); break;
			case 3: setMirroring(NESPPU.MIRROR_ONE_SCREEN_HIGH); break;
		}
	}
	
	
	
	
	public void writePRGROM(int address, int value) {
		if (address < 0xC000) {
			// Each 0x800-byte step of $8000-$BFFF addresses one CHR slot, so r runs from 0 to 7.
			int r = (address - 0x8000) / 0x0800;
			if (value < 0xE0) { 
				chr_banks[r] 	= value;
				chr_nt_ram[r] 	= false;
			}
			else {
				// Values of 0xE0 and up pick ciRAM unless bit 6 (slots 0-3) or bit 7 (slots 4-7)
				// of prg_banks[1] is set, in which case they stay ordinary ROM banks. Example:
				// 0xE1 written to $9000 with prg_banks[1]=0 maps slot 2 to ciRAM page 1.
				boolean rom = r < 0x0004 ? (prg_banks[1] & 0x40) != 0 : (prg_banks[1] & 0x80) != 0;
				if (rom) {
					chr_banks[r] 	= value;
					chr_nt_ram[r] 	= false;
				} else {
					chr_banks[r] 	= value & 1;
					chr_nt_ram[r] = true;
				}
			}
		}
		else if (address < 0xE000) {
			mirror_mode = true;
			// r runs from 0 to 3, one value per nametable quadrant.
			int r = (address - 0xC000) / 0x0800;
			if (value < 0xE0) {
				// Example: value 3 gives offset 0xC00, and the modulo wraps the offset into the
				// CHR ROM size.
				nt_bank[r] = 0x0400*value % chr_size;
				nt_chr[r] = true;
			}
			else {
				nt_bank[r] 	= value & 1;
				nt_chr[r] 	= false;
			}
		}
		else if (address < 0xF800) {
			// The $E000, $E800 and $F000 pages feed prg_banks[0..2]; writes at $F800 and above
			// only rerun applyState.
			switch ((address - 0xE000) / 0x0800) {
				case 0: prg_banks[0] = value;
					break;
				case 1: prg_banks[1] = value; break;
				case 2: prg_banks[2] = value; break;
			}
		}
		
		applyState();
	}
	
	
	
	public void writeCartRAM(int address, int value) {
		if (address == 0x5800) { 
			irq_counter &= 0xFF;
			// $5800 supplies counter bits 8-14 from value bits 0-6, and value bit 7 enables
			// counting.
			irq_counter |= ((value & 0x7F) << 8);
			irq_inc  = (value & 0x80) != 0;
			cartridge.nes.cpu.setIRQ(1, false);
		} else if (address == 0x5000) {
			irq_counter &= 0x7F00;
			irq_counter |= value;
			cartridge.nes.cpu.setIRQ(1, false);
		}
		else { super.writeCartRAM(address, value); }
	}
	
	
	
	public int readCartRAM(int address) {
		// Reads return the same layout the writes use, so the counter can be read back while it
		// runs.
		if (address == 0x5800) { return ((irq_counter & 0x7F00) >> 8)| ((irq_inc 	? 1 : 0) << 7); }
		else if (address == 0x5000) { return irq_counter & 0xFF; }
		else { 								return super.readCartRAM(address);
		}
	}
	
	
	
	public int readCHR(int address) {
		int slot = address / 0x0400;
		// chr_map[slot] is added to the offset as a byte position in chr_rom.
		if (chr_nt_ram[slot]) { return ciRAM[(address & 0x03FF) + (0x0400 * chr_banks[slot])]; }
		else 				  { return cartridge.chr_rom[chr_map[slot] + (address % 0x0400)] & 0xFF; }
	}
	
	public void writeCHR(int address, int value) {
		int slot = address / 0x0400;
		// Writes to slots backed by CHR ROM are dropped.
		if (chr_nt_ram[slot]) { ciRAM[(address & 0x03FF) + (0x0400 * chr_banks[slot])] = value; }
	}
	
	
	
	public final int readNT(int address) {
		if (!mirror_mode) { return ciRAM[mirrorNTAddr(address)]; }
		// The &3 folds $3000-$3FFF accesses onto the same four quadrants.
		int r = ((address - 0x2000) / 0x0400) & 3;
		if (nt_chr[r]) { return cartridge.chr_rom[nt_bank[r] + (address & 0x03FF)] & 0xFF; }
		else 		   { return ciRAM[(address & 0x03FF) + (0x0400 * nt_bank[r])]; }
	}
	
	
	
	public final void writeNT(int address, int value) {
		if (!mirror_mode) { ciRAM[mirrorNTAddr(address)] = value; return; }
		int r = ((address - 0x2000) / 0x0400) & 3;
		// Quadrants mapped to CHR ROM ignore writes.
		if (!nt_chr[r]) { ciRAM[(address & 0x03FF) + (0x0400 * nt_bank[r])] = value; }
	}
	
	
	
	public final void CPUTick() {
		if (irq_inc) { 
			// The check uses the value before the increment, so counting from 0 raises the IRQ on
			// the 32768th tick. Pinning the counter at 0x7FFF then raises it again on every tick
			// until the counter is rewritten or counting is disabled.
			if (irq_counter++ == 0x7FFF) {
				cartridge.nes.cpu.setIRQ(1, true);
				irq_counter = 0x7FFF;
			}
		}
	}

	/**
	 * Field order must match deserialize.
	 */
	public void serialize(DataOutputStream stream) throws IOException {
		super.serialize(stream);
		ByteSerializer.serializeIntArray(stream, prg_banks);
		ByteSerializer.serializeIntArray(stream, chr_banks);
		ByteSerializer.serializeBooleanArray(stream, chr_nt_ram);
		ByteSerializer.serializeBoolean(stream, mirror_mode);
		ByteSerializer.serializeIntArray(stream, nt_bank);
		ByteSerializer.serializeBooleanArray(stream, nt_chr);
		ByteSerializer.serializeInt(stream, irq_counter);
		ByteSerializer.serializeBoolean(stream, irq_inc);
	}

	public void deserialize(DataInputStream stream) throws IOException {
		super.deserialize(stream);
		ByteSerializer.deserializeIntArray(stream, prg_banks);
		ByteSerializer.deserializeIntArray(stream, chr_banks);
		ByteSerializer.deserializeBooleanArray(stream, chr_nt_ram);
		mirror_mode = ByteSerializer.deserializeBoolean(stream);
		ByteSerializer.deserializeIntArray(stream, nt_bank);
		ByteSerializer.deserializeBooleanArray(stream, nt_chr);
		irq_counter = ByteSerializer.deserializeInt(stream);
		irq_inc = ByteSerializer.deserializeBoolean(stream);
	}

}
