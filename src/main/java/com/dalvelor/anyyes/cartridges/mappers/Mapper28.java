/*
 * Emulates a multi-game board with four registers: CHR bank, inner PRG bank, mode (PRG layout,
 * game size and mirroring) and outer PRG bank. A $5000-range write selects which register to use,
 * and a PRG-area write then fills it. After every write, applyState combines the outer and inner
 * banks under a size mask.
 */
package com.dalvelor.anyyes.cartridges.mappers;

import com.dalvelor.anyyes.NESMapper;
import com.dalvelor.anyyes.cartridges.NESCartridge;
import com.dalvelor.anyyes.video.NESPPU;
import com.dalvelor.util.serialize.ByteSerializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Mapper28 extends NESMapper {

	int[] regs = new int[4];
	int reg_i;
	
	
	public Mapper28(NESCartridge cartridge) {
		super(cartridge, 1, false);
		// The outer bank starts at 0x3F, so the PRG maps begin at the top of the image.
		regs[3] = 0x3F;
		applyState();
	}
	
	
	
	private final void applyState() {
		mapCHR(8, 0, regs[0] & 3);
		// Values are in 16K units; the mask sizes the game at 2, 4, 8 or 16 pages for game_size 0
		// to 3.
		int outer_bank 	= (regs[3] & 0x3F) << 1;
		int inner_bank 	= regs[1] & 0x0F;
		int game_size 	= (regs[2] >> 4) & 0x03;
		int mask	 	= (2 << game_size) - 1;
		
		if ((regs[2] & 0x08) == 0) {
			// Example: regs[3]=5, regs[1]=3 and game_size 1 give (10 & ~3) | (6 & 3) = 10, which
			// is 32K bank 5.
			mapPRG(32, 0, ((outer_bank & ~mask) | ((inner_bank << 1) & mask)) / 2);
		} else {
			if ((regs[2] & 0x04) == 0) {
				// Bit 2 of regs[2] decides which half is fixed to the outer bank and which half
				// switches.
				mapPRG(16, 0, outer_bank);
				mapPRG(16, 1, outer_bank & ~mask | inner_bank & mask);
			} else {
				mapPRG(16, 0, outer_bank & ~mask | inner_bank & mask);
				mapPRG(16, 1, outer_bank + 1);
			}
		}
		
		switch(regs[2] & 3) {
			case 0: setMirroring(NESPPU.MIRROR_ONE_SCREEN_LOW); break;
			case 1: setMirroring(NESPPU.MIRROR_ONE_SCREEN_HIGH); break;
			case 2: setMirroring(NESPPU.MIRROR_VERTICAL); break;
			case 3: setMirroring(NESPPU.MIRROR_HORIZONTAL); break;
		}
	}
	
	public final void writeCartRAM(int address, int value) {
		// Addresses below $5000 index prg_ram counting from $4020.
		if (address < 0x5000) { prg_ram[address - 0x4020] = (byte) value; }
		else {
			// Value bit 7 becomes bit 1 and bit 0 stays, so 0x81 selects register 3.
			reg_i = (value >> 6 & 0x2) | (value & 0x01); 
		}
		applyState();
	}
	
	
	
	public final void writePRGROM(int address, int value) {
		regs[reg_i] = value;
		if (reg_i == 0 || reg_i == 1) {
			// While regs[2] bit 1 is clear (one-screen mirroring), bit 4 of a CHR or inner-PRG
			// write chooses the low or high screen.
			if ((regs[2] & 2) == 0) {
				regs[2] &= ~(1);
				regs[2] |= (value >> 4) & 1;
			}
		}
		applyState();
	}
	
	
	
	public void serialize(DataOutputStream stream) throws IOException {
		super.serialize(stream);
		ByteSerializer.serializeIntArray(stream, regs);
		ByteSerializer.serializeInt(stream, reg_i);
	}
	
	
	
	public void deserialize(DataInputStream stream) throws IOException {
		super.deserialize(stream);
		ByteSerializer.deserializeIntArray(stream, regs);
		reg_i = ByteSerializer.deserializeInt(stream);
	}

}
