/*
 * Emulates a board with 8K PRG and 1K/2K CHR banking driven by eight bank registers, plus a
 * scanline-counted IRQ. A write at $8000 picks a target register and the layout modes, and a write
 * at $8001 fills that target. Every PRG-area write ends with applyState remapping all slots, and
 * signalScanline runs the counter. applyState, applyCHRModes and writeRegister are protected and
 * non-final, so subclasses can change them.
 */
package com.dalvelor.anyyes.cartridges.mappers;

import com.dalvelor.anyyes.NESMapper;
import com.dalvelor.anyyes.cartridges.NESCartridge;
import com.dalvelor.anyyes.video.NESPPU;
import com.dalvelor.util.serialize.ByteSerializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Mapper4 extends NESMapper {
	
	/**
	 * Bits 0-2 choose which regs entry $8001 writes, bit 6 swaps PRG slots 0 and 2, and bit 7
	 * swaps the CHR halves.
	 */
	int reg_8000;
	final int[] regs;
	
	boolean h_mirror;

	int irq_period;
	int irq_counter;
	boolean irq_enabled;
	boolean irq_reset = false;
	final boolean irq_alt;
	
	int last_a12;							// TODO serialization
	public static final int A12_DIFF = 16;
	
	public Mapper4(NESCartridge cartridge, boolean revision_a) {
		// Defaults: applyState runs, no banked CHR RAM, no forced CHR RAM chunks.
		this(cartridge, revision_a, true, false, 0);
	}
	
	
	public Mapper4(NESCartridge cartridge, boolean revision_a, boolean apply, boolean chr_banked_ram, int forced_chr_ram_chunks) {
		super(cartridge, 1, chr_banked_ram, forced_chr_ram_chunks, 0, false, false);
		h_mirror = true;
		irq_enabled = false;
		regs = new int[8];
		irq_alt = revision_a;
		// Slot 3 is fixed with bank index -1 and never remapped. When apply is false, applyState
		// is not called here.
		mapPRG(8, 3, -1);
		
		if (apply) { applyState(); }
		
	}
	
	
	
	protected void applyState() {
		// Slot 1 always follows regs[7]; bit 6 swaps regs[6] with the fixed bank index -2 between
		// slots 0 and 2.
		mapPRG(8, 1, regs[7]);
		if ((reg_8000 & 0x40) == 0) {
			mapPRG(8, 0, regs[6]);
			mapPRG(8, 2, -2);
		} else {
			mapPRG(8, 0, -2);
			mapPRG(8, 2, regs[6]);
		}
		applyCHRModes();
		applyMirroring();
	}
	
	
	
	protected final void applyMirroring() {
		setMirroring(h_mirror ? NESPPU.MIRROR_HORIZONTAL : NESPPU.MIRROR_VERTICAL);
	}
	
	
	
	protected void applyCHRModes() {
		if ((reg_8000 & 0x80) == 0) {
			// 2K banks ignore the register's low bit, so regs[0]=0x0B maps 2K bank 5, which is the
			// pair of 1K banks 10 and 11.
			mapCHR(2, 0, regs[0] >> 1 );
			mapCHR(2, 1, regs[1] >> 1 );
			for (int i = 0; i < 4; i++) { mapCHR(1, 4 + i, regs[2 + i]); }
		} else 	{
			// In this mode the 1K banks fill $0000-$0FFF, and the 2K banks, at 2K slots 2 and 3,
			// fill $1000-$1FFF.
			for (int i = 0; i < 4; i++) { mapCHR(1, i, regs[2 + i]); }
			mapCHR(2, 2, regs[0] >> 1 );
			mapCHR(2, 3, regs[1] >> 1 );
		}
	}
	
	
	
	public final void writePRGROM(int address, int value) {
		// Masking leaves eight registers selected by 8K range and address parity; other masked
		// values, such as $A001, only rerun applyState.
		switch(address & 0xE001) {
			case 0x8000: reg_8000 = value; break;
			case 0x8001: writeRegister(value); break;
			case 0xA000: h_mirror = (value & 0x1) != 0; break;
			case 0xC000:
				irq_period = value;
				break;
			case 0xC001: 
				// On revision A the reset flag makes the next scanline reload the counter and
				// allows an IRQ even when the reloaded value is zero.
				if (irq_alt) { irq_reset = true; }
				irq_counter = 0; 
				break;
			// Disabling also acknowledges any pending IRQ.
			case 0xE000: cartridge.nes.cpu.setIRQ(1, false); irq_enabled = false; break;
			case 0xE001: irq_enabled = true; break;
		}
		
		applyState();
	}
	
	
	
	protected void writeRegister(int value) {
		regs[reg_8000 & 7] = value;
	}

	
	
	public final void signalScanline() {
		int old_counter = irq_counter;
		// Example with period 2 and no reset: 0 reloads to 2, then 1, then 0 raises the IRQ, so it
		// fires every third scanline.
		if (irq_counter != 0 && !irq_reset) 	{ irq_counter--; }
		else 									{ irq_counter = irq_period; }
		// Without revision A, any scanline that leaves the counter at zero fires, including a
		// reload of period 0. With revision A, a zero reload fires only right after a $C001 reset.
		if ((!irq_alt || old_counter != 0 || irq_reset) && irq_counter == 0 && irq_enabled) {
			cartridge.nes.cpu.setIRQ(1, true);
		}
		// Cleared here so a reset affects only one scanline.
		irq_reset = false;
	}
	
	
	
	/**
	 * Field order must match deserialize.
	 */
	public void serialize(DataOutputStream stream) throws IOException {
		super.serialize(stream);
		ByteSerializer.serializeInt(stream, reg_8000);
		ByteSerializer.serializeIntArray(stream, regs);
		ByteSerializer.serializeBoolean(stream, h_mirror);
		
		ByteSerializer.serializeInt(stream, irq_period);
		ByteSerializer.serializeInt(stream, irq_counter);
		ByteSerializer.serializeBoolean(stream, irq_enabled);
		ByteSerializer.serializeBoolean(stream, irq_reset);
		
	}



	public void deserialize(DataInputStream stream) throws IOException {
		super.deserialize(stream);
		reg_8000 = ByteSerializer.deserializeInt(stream);
		ByteSerializer.deserializeIntArray(stream, regs);
		h_mirror = ByteSerializer.deserializeBoolean(stream);
		
		irq_period = ByteSerializer.deserializeInt(stream);
		irq_counter = ByteSerializer.deserializeInt(stream);
		irq_enabled = ByteSerializer.deserializeBoolean(stream);
		irq_reset = ByteSerializer.deserializeBoolean(stream);
	}

	
}
