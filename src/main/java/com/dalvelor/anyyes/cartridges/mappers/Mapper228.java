/*
 * Emulates a multi-game board whose whole state comes from the address and low data bits of a
 * single PRG-area write. That write sets the PRG chip, the 16K page and size mode, mirroring, and
 * a 6-bit CHR page. writePRGROM decodes those fields and applyState applies them.
 */
package com.dalvelor.anyyes.cartridges.mappers;

import com.dalvelor.anyyes.NESMapper;
import com.dalvelor.anyyes.cartridges.NESCartridge;
import com.dalvelor.anyyes.video.NESPPU;
import com.dalvelor.util.serialize.ByteSerializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Mapper228 extends NESMapper {

	boolean h_mirror;
	int prg_chip;
	int prg_page;
	boolean prg_mode;
	int chr_page;
	
	final boolean multi_chip;
	
	public Mapper228(NESCartridge cartridge) {
		super(cartridge, -1, false);
		// Images of 32 or more chunks are split into 512K chips selected by prg_chip.
		if (this.cartridge.prg_rom_chunk_size >= 32) {
			multi_chip = true;
			setPRGChipSize(512*1024);
		} else { multi_chip = false;}
		applyState();
	}
	
	
	
	private final void applyState() {
		setMirroring(h_mirror ? NESPPU.MIRROR_HORIZONTAL : NESPPU.MIRROR_VERTICAL);
		
		if (multi_chip) { setPRGChip(prg_chip); }
		
		// In 16K mode the same page appears in both halves. Otherwise the page's low bit is
		// dropped to form a 32K bank, so prg_page 5 maps 32K bank 2 (pages 4 and 5).
		if (prg_mode) {
			mapPRG(16, 0, prg_page);
			mapPRG(16, 1, prg_page);
		} else {
			mapPRG(32, 0, prg_page / 2);
		}
		
		mapCHR(8, 0, chr_page);
	}
	
	
	
	public final void writePRGROM(int address, int value) {
		int chip = (address & 0x1800) >> 11;
		// chip 2 is not selectable; chip 3 selects the third chip
		if (chip == 2) { return; }
		if (chip == 3) { chip = 2; } 
		
		// A write selecting chip 2 returns above and leaves every field unchanged, including
		// mirroring and CHR.
		prg_chip 	= chip;
		h_mirror 	= (address & 0x2000) != 0;
		// Address bits 6-10 give a page from 0 to 31.
		prg_page 	= (address & 0x07C0) >> 6;
		prg_mode 	= (address & 0x0020) != 0;
		// Example: address $8003 with value 2 gives (3 << 2) | 2 = 14.
		chr_page 	= ((address & 0x000F) << 2) | (value & 3);
		
		applyState();
	}
	
	
	
	public void serialize(DataOutputStream stream) throws IOException {
		super.serialize(stream);
		ByteSerializer.serializeBoolean(stream, h_mirror);
		ByteSerializer.serializeInt(stream, prg_chip);
		ByteSerializer.serializeInt(stream, prg_page);
		ByteSerializer.serializeBoolean(stream, prg_mode);
		ByteSerializer.serializeInt(stream, chr_page);
	}
	
	
	
	public void deserialize(DataInputStream stream) throws IOException {
		super.deserialize(stream);
		h_mirror 	= ByteSerializer.deserializeBoolean(stream);
		prg_chip 	= ByteSerializer.deserializeInt(stream);
		prg_page 	= ByteSerializer.deserializeInt(stream);
		prg_mode 	= ByteSerializer.deserializeBoolean(stream);
		chr_page 	= ByteSerializer.deserializeInt(stream);
	}
	
}
