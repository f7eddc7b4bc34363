/*
 * Emulates a cartridge board with four PRG windows in selectable sizes, separate sprite and
 * background CHR bank sets, a 1k extra RAM, fill-mode nametables, a vertical split screen, a
 * scanline IRQ and an 8×8 multiplier. CPU writes to writeCartRAM only store register values, and
 * each such write ends in applyState, which re-maps PRG and the active CHR set from those stored
 * values. PPUTick swaps between the sprite and background CHR sets at each line's fetch boundaries
 * and counts lines for the IRQ. readNT picks per-tile banks, the split region and the nametable
 * source on every nametable fetch. Because readNT can map CHR itself, applyState leaves background
 * banks alone in extended-attribute mode.
 */
package com.dalvelor.anyyes.cartridges.mappers;

import com.dalvelor.anyyes.NESMapper;
import com.dalvelor.anyyes.cartridges.NESCartridge;
import com.dalvelor.util.serialize.ByteSerializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class Mapper5 extends NESMapper {
	/**
	 * Extra RAM indexed either by the low 10 bits of a nametable address or by the CPU address
	 * minus 0x5c00; what reads and writes it allows depends on exram_mode.
	 */
	final byte[] exram = new byte[1024];
	int mirroring, exram_mode, prg_mode, chr_mode;
	int[] prg_banks, sprite_chr_banks, bg_chr_banks;
	int wram_bank, high_chr_bits, multiplicand, multiplier;
	boolean irq_pending, irq_enabled;
	int irq_scanline, scanline_cnt;
	/**
	 * in_frame is set from the first counted line of a frame until vblank; using_bg_chr records
	 * which CHR set is currently mapped so applyState and PPUTick re-map the same one.
	 */
	boolean in_frame, using_bg_chr;
	/**
	 * exram_val keeps the exram byte from the last extended-attribute tile fetch so the attribute
	 * fetch that follows can take its palette from bits 6–7.
	 */
	int fill_tile, fill_att, exram_val;
	boolean split_enabled, split_on_right;
	int split_tile_nr, split_y_scroll, split_chr_page;

	public Mapper5(NESCartridge cartridge) {
		super(cartridge, 1, false, 0, 64 * 1024, false, true);
		Arrays.fill(exram, (byte) -1);
		prg_banks = new int[4];
		// With 0x7f in every register, window 3, which ignores bit 7, gets 8k bank 0x7f, and
		// prg_mode 3 maps windows 0–2 with bit 7 clear, so their last mapPRG argument is true.
		Arrays.fill(prg_banks, 0x7f);
		sprite_chr_banks = new int[8];
		Arrays.fill(sprite_chr_banks, 0);
		bg_chr_banks = new int[4];
		Arrays.fill(bg_chr_banks, 0);
		prg_mode = 3;
		chr_mode = 3;
		wram_bank = 0b111;
		// 0xff gives 3 in every 2-bit field, so all four nametables start in fill mode.
		mirroring = 0xff;
		// Runs after every field is set, since it maps purely from them.
		applyState();
	}

	private void applyState() {
		switch (prg_mode) {
			case 0: // ABCD 32k
				// A 32k window uses register 3 alone; dropping the low two bits turns an 8k bank
				// number into a 32k one, e.g. 0x7f >> 2 = 0x1f.
				mapPRG(32, 0, (prg_banks[3] >> 2));
				break;
			case 1: // AABB 16k
				// Bit 7 clear selects RAM for the window; the last register is always mapped as
				// ROM. Bit 0 of the 8k bank number is dropped for the 16k window.
				mapPRG(16, 0, (prg_banks[1] & 0x7f) >> 1, (prg_banks[1] & 0x80) == 0);
				mapPRG(16, 1, prg_banks[3] >> 1);
				break;
			case 2: // AABC 16k + 8k + 8k
				mapPRG(16, 0, (prg_banks[1] & 0x7f) >> 1, (prg_banks[1] & 0x80) == 0);
				mapPRG(8, 2, prg_banks[2] & 0x7f, (prg_banks[2] & 0x80) == 0);
				mapPRG(8, 3, prg_banks[3]);
				break;
			case 3: // ABCD 8k
				mapPRG(8, 0, prg_banks[0] & 0x7f, (prg_banks[0] & 0x80) == 0);
				mapPRG(8, 1, prg_banks[1] & 0x7f, (prg_banks[1] & 0x80) == 0);
				mapPRG(8, 2, prg_banks[2] & 0x7f, (prg_banks[2] & 0x80) == 0);
				mapPRG(8, 3, prg_banks[3]);
				break;
		}
		// In exram mode 1 readNT maps a 4k bank per tile, and re-mapping background banks here
		// would replace that choice until the next tile fetch.
		if (using_bg_chr) {
			if (exram_mode != 1) {
				// Don't update if using extended attribs
				useBGCHR();
			}
		} else {
			useSpriteCHR();
		}
	}

	/**
	 * In the larger bank sizes only the last register of each group counts, e.g. 4k mode uses
	 * registers 3 and 7 and 8k mode uses register 7.
	 */
	public void useSpriteCHR() {
		using_bg_chr = false;
		switch (chr_mode) {
			case 0: // 8k
				mapCHR(8, 0, sprite_chr_banks[7]);
				break;
			case 1: // 4k+4k
				mapCHR(4, 0, sprite_chr_banks[3]);
				mapCHR(4, 1, sprite_chr_banks[7]);
				break;
			case 2: // 2k+2k+2k+2k
				mapCHR(2, 0, sprite_chr_banks[1]);
				mapCHR(2, 1, sprite_chr_banks[3]);
				mapCHR(2, 2, sprite_chr_banks[5]);
				mapCHR(2, 3, sprite_chr_banks[7]);
				break;
			case 3: // 1k x8
				mapCHR(1, 0, sprite_chr_banks[0]);
				mapCHR(1, 1, sprite_chr_banks[1]);
				mapCHR(1, 2, sprite_chr_banks[2]);
				mapCHR(1, 3, sprite_chr_banks[3]);
				mapCHR(1, 4, sprite_chr_banks[4]);
				mapCHR(1, 5, sprite_chr_banks[5]);
				mapCHR(1, 6, sprite_chr_banks[6]);
				mapCHR(1, 7, sprite_chr_banks[7]);
				break;
		}
	}

	/**
	 * The four background registers describe one 4k half, and each mapping is repeated into the
	 * upper half so both pattern tables show the same background banks; 8k mode uses register 3
	 * alone.
	 */
	public void useBGCHR() {
		using_bg_chr = true;
		switch (chr_mode) {
			case 0: // 8k
				mapCHR(8, 0, bg_chr_banks[3]);
				break;
			case 1: // 4k+4k
				mapCHR(4, 0, bg_chr_banks[3]);
				mapCHR(4, 1, bg_chr_banks[3]);
				break;
			case 2: // 2k+2k+2k+2k
				mapCHR(2, 0, bg_chr_banks[1]);
				mapCHR(2, 1, bg_chr_banks[3]);
				mapCHR(2, 2, bg_chr_banks[1]);
				mapCHR(2, 3, bg_chr_banks[3]);
				break;
			case 3: // 1k x8
				mapCHR(1, 0, bg_chr_banks[0]);
				mapCHR(1, 1, bg_chr_banks[1]);
				mapCHR(1, 2, bg_chr_banks[2]);
				mapCHR(1, 3, bg_chr_banks[3]);
				mapCHR(1, 4, bg_chr_banks[0]);
				mapCHR(1, 5, bg_chr_banks[1]);
				mapCHR(1, 6, bg_chr_banks[2]);
				mapCHR(1, 7, bg_chr_banks[3]);
				break;
		}
	}

	@Override
	public void writeCartRAM(int address, int value) {
		// Addresses below 0x5100 return before applyState; every other write, matched or not,
		// re-maps PRG and CHR at the end.
		if (address < 0x5100)
			return;

		if (address == 0x5100) {
			prg_mode = value & 3;
		} else if (address == 0x5101) {
			chr_mode = value & 3;
		} else if (address == 0x5102 || address == 0x5103) {
			// prg ram protect
		} else if (address == 0x5104) {
			exram_mode = value & 3;
		} else if (address == 0x5105) {
			// nametable mapping
			mirroring = value;
		} else if (address == 0x5106) {
			fill_tile = value;
		} else if (address == 0x5107) {
			int att_b = value & 3;
			// The 2-bit palette is copied into all four quadrants of an attribute byte, e.g. value
			// 2 gives 0b10101010 = 0xaa.
			fill_att = (att_b << 6) | (att_b << 4) | (att_b << 2) | att_b;
		} else if (address == 0x5113) {
			wram_bank = value & 7;
		} else if (address >= 0x5114 && address <= 0x5117) {
			prg_banks[address - 0x5114] = value;
		} else if (address >= 0x5120 && address <= 0x5127) {
			// high_chr_bits is merged at write time, so 0x5130 must be written before the bank
			// registers it should extend, e.g. 0x5130 = 1 then a write of 0x05 stores 0x45.
			sprite_chr_banks[address - 0x5120] = high_chr_bits | value;
		} else if (address >= 0x5128 && address <= 0x512b) {
			bg_chr_banks[address - 0x5128] = high_chr_bits | value;
		} else if (address == 0x5130) {
			high_chr_bits = (value & 3) << 6;
		} else if (address == 0x5200) {
			split_enabled = (value & 0x80) != 0;
			split_on_right = (value & 0x40) != 0;
			split_tile_nr = value & 0x1f;
		} else if (address == 0x5201) {
			split_y_scroll = value;
		} else if (address == 0x5202) {
			split_chr_page = value;
		} else if (address == 0x5203) {
			irq_scanline = value;
		} else if (address == 0x5204) {
			irq_enabled = (value & 0x80) != 0;
			// The line is recomputed at once, so enabling while a match is already pending raises
			// it immediately and disabling lowers it.
			cartridge.nes.cpu.setIRQ(1, irq_enabled && irq_pending);
		} else if (address == 0x5205) {
			multiplicand = value;
		} else if (address == 0x5206) {
			multiplier = value;
		} else if (address >= 0x5c00 && address <= 0x5fff) {
			// Modes 0 and 1 only accept data while in_frame and store 0 otherwise, mode 2 stores
			// freely, and mode 3 has no case, so its writes are dropped.
			switch (exram_mode) {
				case 0:
				case 1:
					exram[address - 0x5c00] = (byte) (in_frame ? value : 0);
					break;
				case 2:
					exram[address - 0x5c00] = (byte) value;
					break;
			}
		}
		applyState();
	}

	@Override
	public int readCartRAM(int address) {
		if (address == 0x5204) {
			// IRQ status
			int res = ((irq_pending ? 1 : 0) << 7) | ((in_frame ? 1 : 0) << 6) | (cartridge.nes.cpu.data_bus & 0x3f);
			irq_pending = false;
			cartridge.nes.cpu.setIRQ(1, false);
			return res;
		} else if (address == 0x5205) {
			// The product is read back a byte at a time, e.g. 0x12 × 0x34 = 0x3a8 gives 0xa8 here
			// and 0x03 from 0x5206.
			return (multiplicand * multiplier) & 0xff;
		} else if (address == 0x5206) {
			return (multiplicand * multiplier) >> 8;
		} else if (address >= 0x5c00 && address <= 0x5fff) {
			// Exram can be read by the CPU only in modes 2 and 3; otherwise the open-bus value
			// comes back.
			if (exram_mode == 2 || exram_mode == 3)
				return exram[address - 0x5c00] & 0xff;
			else
				return cartridge.nes.cpu.data_bus;
		} else {
			// CPU open bus
			return cartridge.nes.cpu.data_bus;
		}
	}

	@Override
	public int readNT(int address) {
		// check for ext attribs first
		if (exram_mode == 1) {
			// Offsets 0x3c0–0x3ff within a 1k table are attribute fetches; the tile fetch must
			// come first so exram_val holds that tile's byte.
			if ((address & 0x3c0) == 0x3c0) {
				// attribute, taken from the value of the last tile fetch
				int att_b = exram_val >> 6;
				return (att_b << 6) | (att_b << 4) | (att_b << 2) | att_b;
			} else {
				// tile, and set bg chr accordingly
				int coarse_x = address & 0x1f;
				int coarse_y = (address >> 5) & 0x1f;
				// Exram is indexed by the tile's position in a 32-column table; the largest index,
				// 32 × 31 + 31 = 1023, stays inside the 1k array.
				exram_val = exram[32 * coarse_y + coarse_x] & 0xff;

				// Bits 0–5 plus the high CHR bits select one 4k bank, mapped into both halves so
				// the tile's pattern is found whichever table the PPU uses.
				int four_k_bank = high_chr_bits | (exram_val & 0x3f);
				mapCHR(4, 0, four_k_bank);
				mapCHR(4, 1, four_k_bank);
				// fall through
			}
		}

		// Check for vert split
		if (split_enabled && exram_mode <= 1) {
			// Fetches run ahead of the dot being drawn, so the tile
			// index is shifted forward to line up with the screen.
			// This works for now, but not sure if it's 100% correct.
			int tile_n = ((ppu.dot + 1) / 8 + 2) % 40;
			// With split_on_right the split covers tiles from split_tile_nr onward, otherwise the
			// tiles left of it.
			if ((split_on_right && tile_n >= split_tile_nr) || (!split_on_right && tile_n < split_tile_nr)) {
				// Use 4k chr page
				mapCHR(4, 0, split_chr_page);
				mapCHR(4, 1, split_chr_page);

				// Use y-scroll
				int coarse_scroll = split_y_scroll >> 3;
				// The split scrolls in whole tiles and wraps at 30 rows, or at 32 when the coarse
				// scroll is 30 or more; e.g. scanline 200 with split_y_scroll 80 gives (25 + 10) %
				// 30 = 5.
				int coarse_y = (ppu.scanline / 8 + coarse_scroll) % (coarse_scroll < 30 ? 30 : 32);

				// Point nametable in exram
				if (((ppu.dot + 1) & 0b10) != 0) {
					// fetching tile
					address = ((coarse_y << 5) & 0b1111100000) | tile_n;
				} else {
					// fetching attrib
					address = 0x23c0 | ((coarse_y << 1) & 0b111000) | (tile_n >> 2);
				}
				// Both tile and attribute addresses are folded into the 1k exram, so split
				// nametable data always comes from exram; the attribute row is coarse_y / 4,
				// giving rows of 8 bytes starting at offset 0x3c0.
				return exram[address & 0b1111111111] & 0xff;
			}
			// Outside the split region the regular background banks are restored.
			useBGCHR();
		}

		// Normal nametable stuff
		int bit_off = (address >> 9) & 0b110;
		// Values 0 and 1 pick a half of ciRAM, 2 picks exram, which reads as 0 in modes 2 and 3,
		// and 3 is fill mode, which uses the same attribute-offset test to return fill_tile or
		// fill_att.
		switch ((mirroring >> bit_off) & 0b11) {
			case 0:
				return ciRAM[address & 0x3ff];
			case 1:
				return ciRAM[0x400 | (address & 0x3ff)];
			case 2:
				return (exram_mode <= 1) ? exram[address & 0x3ff] & 0xff : 0;
			case 3:
				return ((address & 0x3c0) != 0x3c0) ? fill_tile : fill_att;
		}
		return -1;
	}

	@Override
	public void writeNT(int address, int value) {
		// Decodes the source as readNT does; fill-mode tables, and exram in modes 2 and 3, drop
		// the write.
		int bit_off = (address >> 9) & 0b110;
		switch ((mirroring >> bit_off) & 0b11) {
			case 0:
				ciRAM[address & 0x3ff] = value;
				break;
			case 1:
				ciRAM[0x400 | (address & 0x3ff)] = value;
				break;
			case 2:
				if (exram_mode <= 1)
					exram[address & 0x3ff] = (byte) value;
				break;
		}
	}

	@Override
	public final void PPUTick() {
		if (ppu.scanline >= 240 && ppu.scanline != 261) {
			// Vblank
			in_frame = false;
			if (using_bg_chr)
				useSpriteCHR();
			return;
		}
		// With rendering off the CHR sets stay as they are and the line counter does not advance.
		if (!ppu.is_rendering)
			return;

		// Sprite fetch cycles
		if (ppu.dot == 257)
			useSpriteCHR();
		// BG fetch cycles
		else if (ppu.dot == 321)
			useBGCHR();

		// IRQ handling
		else if (ppu.dot == 336 && (ppu.scanline < 240 || ppu.scanline == 261)) {
			if (!in_frame) {
				in_frame = true;
				scanline_cnt = 0;
				irq_pending = false;
				cartridge.nes.cpu.setIRQ(1, false);
			} else {
				if (++scanline_cnt == irq_scanline) {
					irq_pending = true;
					if (irq_enabled)
						cartridge.nes.cpu.setIRQ(1, true);
				}
			}
		}
	}

	@Override
	public void serialize(DataOutputStream stream) throws IOException {
		// The fields follow the base state in a fixed order that deserialize reads back, so a new
		// field must go into both methods at the same position.
		super.serialize(stream);
		ByteSerializer.serializeByteArray(stream, exram);
		ByteSerializer.serializeInt(stream, mirroring);
		ByteSerializer.serializeInt(stream, exram_mode);
		ByteSerializer.serializeInt(stream, prg_mode);
		ByteSerializer.serializeInt(stream, chr_mode);
		ByteSerializer.serializeIntArray(stream, prg_banks);
		ByteSerializer.serializeIntArray(stream, sprite_chr_banks);
		ByteSerializer.serializeIntArray(stream, bg_chr_banks);
		ByteSerializer.serializeInt(stream, wram_bank);
		ByteSerializer.serializeInt(stream, high_chr_bits);
		ByteSerializer.serializeInt(stream, multiplicand);
		ByteSerializer.serializeInt(stream, multiplier);
		ByteSerializer.serializeBoolean(stream, irq_pending);
		ByteSerializer.serializeBoolean(stream, irq_enabled);
		ByteSerializer.serializeInt(stream, irq_scanline);
		ByteSerializer.serializeInt(stream, scanline_cnt);
		ByteSerializer.serializeBoolean(stream, in_frame);
		ByteSerializer.serializeBoolean(stream, using_bg_chr);
		ByteSerializer.serializeInt(stream, fill_tile);
		ByteSerializer.serializeInt(stream, fill_att);
		ByteSerializer.serializeInt(stream, exram_val);
		ByteSerializer.serializeBoolean(stream, split_enabled);
		ByteSerializer.serializeBoolean(stream, split_on_right);
		ByteSerializer.serializeInt(stream, split_tile_nr);
		ByteSerializer.serializeInt(stream, split_y_scroll);
		ByteSerializer.serializeInt(stream, split_chr_page);
	}

	@Override
	public void deserialize(DataInputStream stream) throws IOException {
		// Reads in exactly the order serialize writes; exram and the bank arrays are filled in
		// place.
		super.deserialize(stream);
		ByteSerializer.deserializeByteArray(stream, exram);
		mirroring = ByteSerializer.deserializeInt(stream);
		exram_mode = ByteSerializer.deserializeInt(stream);
		prg_mode = ByteSerializer.deserializeInt(stream);
		chr_mode = ByteSerializer.deserializeInt(stream);
		ByteSerializer.deserializeIntArray(stream, prg_banks);
		ByteSerializer.deserializeIntArray(stream, sprite_chr_banks);
		ByteSerializer.deserializeIntArray(stream, bg_chr_banks);
		wram_bank = ByteSerializer.deserializeInt(stream);
		high_chr_bits = ByteSerializer.deserializeInt(stream);
		multiplicand = ByteSerializer.deserializeInt(stream);
		multiplier = ByteSerializer.deserializeInt(stream);
		irq_pending = ByteSerializer.deserializeBoolean(stream);
		irq_enabled = ByteSerializer.deserializeBoolean(stream);
		irq_scanline = ByteSerializer.deserializeInt(stream);
		scanline_cnt = ByteSerializer.deserializeInt(stream);
		in_frame = ByteSerializer.deserializeBoolean(stream);
		using_bg_chr = ByteSerializer.deserializeBoolean(stream);
		fill_tile = ByteSerializer.deserializeInt(stream);
		fill_att = ByteSerializer.deserializeInt(stream);
		exram_val = ByteSerializer.deserializeInt(stream);
		split_enabled = ByteSerializer.deserializeBoolean(stream);
		split_on_right = ByteSerializer.deserializeBoolean(stream);
		split_tile_nr = ByteSerializer.deserializeInt(stream);
		split_y_scroll = ByteSerializer.deserializeInt(stream);
		split_chr_page = ByteSerializer.deserializeInt(stream);
	}
}
