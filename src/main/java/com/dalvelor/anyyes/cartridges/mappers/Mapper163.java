/*
 * Emulates a cartridge board with one switchable 32K PRG window, a fixed 8K CHR bank that can be
 * split into 4K halves mid-frame, and a readable protection register. Writes in the $5000-$5FFF
 * range update the bank and protection state. Writes that change a bank rerun applyState, which
 * pushes the state into the base mapper's PRG and CHR maps. PPUTick watches the current scanline
 * to swap CHR banks partway down the screen.
 */
package com.dalvelor.anyyes.cartridges.mappers;

import com.dalvelor.anyyes.NESMapper;
import com.dalvelor.anyyes.cartridges.NESCartridge;
import com.dalvelor.util.serialize.ByteSerializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Mapper163 extends NESMapper {

	
	/**
	 * regs[0] comes from $5000-page writes and regs[1] from $5200-page writes. Their low nibbles
	 * form prg_bank, and bit 7 of regs[0] turns on the scanline CHR switch, which starts on
	 * because regs[0] starts at 0xFF.
	 */
	int[] regs 			= new int[2];
	
	boolean scanline_top;
	/**
	 * One-shot flag: applyState maps CHR bank 0 only while this is set, then clears it, so CHR is
	 * reset once per request and not on every PRG change.
	 */
	boolean reset_chr;
	
	int prg_bank;
	
	int security;
	int trigger;
	int strobe;
	
	
	
	public Mapper163(NESCartridge cartridge) {
		super(cartridge, 1, true, false, true);
		regs[0] = 0xFF;
		strobe = 0xFF;
		security = 0x4;
		scanline_top = true;
		reset_chr = true;
		applyState();
	}
	
	
	
	public final void applyState() {
		mapPRG(32, 0, prg_bank);
		if (reset_chr) {
			reset_chr = false;
			mapCHR(8, 0, 0);
		}
	}
	
	
	
	public final void writeCartRAM(int address, int value) {
		if (address < 0x5000) { return; }
		if (address == 0x5101) {
			int prev_strobe = strobe;
			strobe = value;
			// Only a nonzero-to-zero transition of the strobe flips trigger between 0 and 0xFF.
			if (prev_strobe != 0 && value == 0) {
				trigger ^= 0xFF;
				trigger &= 0xFF;
			}
			return;
		}
		else if (address == 0x5100) {
			if (value == 0x06) { prg_bank = 3; }
			applyState();
			return;
		}
		
		// Masking keeps bits 8-9 and 12-14, so any address in $5000-$50FF, $5200-$52FF or
		// $5300-$53FF acts as the base address of its page.
		address &= 0x7300;
		if (address == 0x5000 || address == 0x5200) {
			regs[(address >> 9) & 1] = value;
			// Example: regs[0]=0x13 and regs[1]=0x02 give (0x03 | 0x20) = 0x23.
			prg_bank = ((regs[0] & 0x0F) | ((regs[1] << 4) & 0xFF)) & 0xFF;
			// CHR is reset only for a $5000-page write made while regs[0] bit 7 is clear.
			if (((address & 0x0300) | (regs[0] & 0x80)) == 0) { reset_chr = true; }
		}
		else if (address == 0x5300) { security = value; return;	}
		
		applyState();
	}
	
	public final int readCartRAM(int address) {
		if (address < 0x5000) {	return 0;}
		
		// Because trigger is only ever 0 or 0xFF, a $5500-page read returns either 0 or the full
		// security value.
		address &= 0x7700;
		if (address == 0x5000) { return 4; }
		else if (address == 0x5100) { return security; }
		else if (address == 0x5500) { return security & trigger; }
		else { return 0; }
	}
	
	
	public final void PPUTick() {
		scanline_top = ppu.scanline <= 128;

		// While rendering with regs[0] bit 7 set, both 4K CHR slots use bank 1 from scanline 128
		// and return to bank 0 at scanline 239.
		if ((regs[0] & 0x80) != 0 && ppu.is_rendering) {
			switch(ppu.scanline) {
				case 128:
					mapCHR(4, 0, 1);
					mapCHR(4, 1, 1);
					break;
				case 239:
					mapCHR(4, 0, 0);
					mapCHR(4, 1, 0);		
					break;
			}
		}
	}
	
	
	/**
	 * Field order here must match deserialize exactly.
	 */
	public void serialize(DataOutputStream stream) throws IOException {
		super.serialize(stream);
		ByteSerializer.serializeIntArray(stream, regs);
		ByteSerializer.serializeBoolean(stream, scanline_top);
		ByteSerializer.serializeBoolean(stream, reset_chr);
		ByteSerializer.serializeInt(stream, prg_bank);
		ByteSerializer.serializeInt(stream, security);
		ByteSerializer.serializeInt(stream, trigger);
		ByteSerializer.serializeInt(stream, strobe);
	}
	
	
	
	public void deserialize(DataInputStream stream) throws IOException {
		super.deserialize(stream);
		ByteSerializer.deserializeIntArray(stream, regs);
		scanline_top = ByteSerializer.deserializeBoolean(stream);
		reset_chr = ByteSerializer.deserializeBoolean(stream);
		prg_bank = ByteSerializer.deserializeInt(stream);
		security = ByteSerializer.deserializeInt(stream);
		trigger = ByteSerializer.deserializeInt(stream);
		strobe = ByteSerializer.deserializeInt(stream);
	}

}
