package com.dalvelor.anyyes.cartridges.mappers;

import com.dalvelor.anyyes.audio.IExpansionSoundChip;
import com.dalvelor.anyyes.cartridges.NESCartridge;
import com.dalvelor.anyyes.video.NESPPU;
import com.dalvelor.emucore.IMemRW;
import com.dalvelor.util.serialize.ByteSerializer;
import com.dalvelor.util.serialize.IByteSerialize;
import com.dalvelor.util.serialize.SerializationInfo;

import java.io.IOException;

/**
 * Base for cartridge boards: splits the CPU address space into cart RAM, SRAM and 8KB PRG slots,
 * and maps PPU pattern memory as 1KB slots.
 */
public abstract class NESMapper implements IMemRW, IByteSerialize {
	final NESCartridge cartridge;
	public NESPPU ppu;
	final int[] ciRAM;
	
	// size 4 array - 8KB chunks
	private final int[] program_map;
	
	// size 8 array - 1KB chunks
	final int[] chr_map;
	
	// size 4 array of boolean, true = ram
	private final boolean [] prg_is_ram;
	
	private final boolean [] chr_is_ram;
	
	final byte[] prg_ram;
	
	private final byte[] chr_ram;
	
	final int program_size;

	// size of chr rom
	final int chr_size;
	private final int chr_ram_size;
	private final boolean chr_ram_banked;

	/**
	 * PRG RAM that can be mapped into the PRG slots
	 */
	private final byte[] prg_banked_ram;
	
	/**
	 * Size of chip for supporting chipping games
	 */
	private int prg_chip_size;
	
	/**
	 * Offset from 0 for current chip
	 */
	private int prg_offset;
	
	int mirroring;
	
	public final boolean cpu_tick;
	
    public final boolean ppu_tick;
	
	/**
	 * blank_chr_chunk gives the number of 8KB CHR RAM units allocated when the cartridge has no
	 * CHR ROM.
	 */
	NESMapper(NESCartridge cartridge, int blank_chr_chunk, boolean chr_ram_banked, boolean cpu_tick, boolean ppu_tick) {
		this(cartridge, blank_chr_chunk, chr_ram_banked, 0, 0, cpu_tick, ppu_tick);
	}
	
	NESMapper(NESCartridge cartridge, int blank_chr_chunk, boolean chr_ram_banked) {
        this(cartridge, blank_chr_chunk, chr_ram_banked, 0, 0,false, false);
    }

	NESMapper(NESCartridge cartridge, int blank_chr_chunk, boolean chr_ram_banked, int forced_chr_ram_chunks, int prg_map_ram, boolean cpu_tick, boolean ppu_tick) {
		this.chr_ram_banked = chr_ram_banked;
		this.cartridge = cartridge;
		
    	program_map = new int[4];
    	prg_is_ram = new boolean[4];
    	chr_map = new int[8];
    	chr_is_ram = new boolean[8];

    	// wire up mirroring
    	mirroring = cartridge.getWiredMirroring();
    	
    	this.cpu_tick = cpu_tick;
    	this.ppu_tick = ppu_tick;

    	// 16KB chunks
    	program_size = cartridge.prg_rom_chunk_size * 16384;

    	if(cartridge.chr_rom_chunk_size == 0) { // if its zero we had no chr rom
			chr_ram_size = 8192 * blank_chr_chunk;
			this.chr_ram = new byte[chr_ram_size]; // 8KB banks of chr ram
			// 8 slots of 1K
			mapCHR(8, 0, 0,  true);
			chr_size = 0;
		} else {			
			if(forced_chr_ram_chunks > 0) {
				// this mapper needs to force use of CHR ram!
				chr_ram_size = 8192 * forced_chr_ram_chunks; // the size of the chr ram
				this.chr_ram = new byte[chr_ram_size]; // initialized to zeros by default
				chr_size = 8192 * cartridge.chr_rom_chunk_size;
			} else {
				chr_ram_size = 0;
				chr_size = 8192 * cartridge.chr_rom_chunk_size;
				this.chr_ram = new byte[0]; // unused.
			}
		}
		
		// setup on cart ram
		prg_ram = new byte[0x1FE0]; // cart ram
		
		// setup nametable RAM
    	ciRAM = new int[mirroring == 4 ? 0x1600 : 0x800]; // typically the mirroring doesn't change during runtime.
    	
    	// setup prg ram
	    if(prg_map_ram > 0) {
	    	prg_banked_ram = new byte[prg_map_ram];
	    }else {
	    	prg_banked_ram = new byte[0];
	    }
	}
	
	final void mapPRG(int pageKBs, int slot, int bank) {
		mapPRG(pageKBs, slot, bank, false);
	}

	final void mapPRG(int pageKBs, int slot, int bank, boolean ram) {
		// banks wrap around the size of the selected memory
		int size = ram ? prg_banked_ram.length: program_size;
		
		// negative banks count back from the end
		if(bank < 0) {
			// For example, 128KB PRG with 8KB pages and bank -1 gives bank 15, the last page.
			bank = (size / (1024 * pageKBs)) + bank;
		}
		
		// map in a page of 8kb chunks
		for(int i = 0; i < (pageKBs / 8); i++) {
			int slot8 = ((pageKBs / 8) * slot) + i;
			// The modulo wraps out-of-range banks onto the available memory; a size of zero would
			// throw.
			program_map[slot8] = ((pageKBs * 1024) * bank + (8192 * i)) % size;
			prg_is_ram[slot8] = ram;
		}
	}
	
	final void mapCHR(int pageKBs, int slot, int bank) {
		// map in a page of 1kb chunks
		for(int i = 0; i < pageKBs; i++) {
			int slot1 = pageKBs * slot + i;
			// Uses each slot's current RAM or ROM flag, so this overload keeps whatever source the
			// slot already has.
			chr_map[slot1] = ((pageKBs * 1024) * bank + (1024 * i)) % (chr_is_ram[slot1] ? chr_ram_size : chr_size);
		}
	}
	
	final void mapCHR(int pageKBs, int slot, int bank, boolean is_ram) {
		int size = is_ram ? chr_ram_size : chr_size;
		
		for(int i = 0; i < pageKBs; i++) {
			int slot1 = pageKBs * slot + i;
			// For example, 4KB pages with slot 1 and bank 3 fill slots 4-7 with offsets 12288,
			// 13312, 14336, 15360 (before wrapping).
			chr_map[slot1] = ((pageKBs * 1024) * bank + (1024 * i)) % size;
			chr_is_ram[slot1] = is_ram;
		}
	}
	
	@Override
	public int read(int address) {
		if(address >= 0x8000) {
			// handle PRG ROM reads
			return readPRGROM(address);
		} else if(address < 0x6000) {
			// handle cart ram reads
			return readCartRAM(address);
		} else {
			// handle sram reads
			return readSRAM(address);
		}
	}
	
	int readCartRAM(int address) {
		// Cart RAM starts at $4020, so indexing is relative to that address.
		return prg_ram[address - 0x4020] & 0xFF;
	}
	
	int readSRAM(int address) {
		return cartridge.readFromSRAM(address);
	}
	
	public int readCHR(int address) {
		int slot = address / 1024;
		
		if(chr_is_ram[slot]) {
			if(chr_ram_banked) {
				// Unbanked CHR RAM ignores chr_map and uses the PPU address directly.
				return chr_ram[chr_map[slot] + (address % 1024)] & 0xFF;
			} else {
				// use unbanked CHR RAM
				return chr_ram[address] & 0xFF;
			}
		}else {
			return cartridge.chr_rom[chr_map[slot] + (address % 1024)] & 0xFF;
		}
	}
	
	private int readPRGROM(int address) {
		// get 8 KB slot
		int slot = (address - 0x8000) / 0x2000;
		
		// get index
		int i = program_map[slot] + (address - 0x8000 & 0x1FFF) + prg_offset;
		
		int oval =  prg_is_ram[slot] ? prg_banked_ram[i] : cartridge.prg_rom[i];
		return oval & 0xFF;
	}

	@Override
	public void write(int address, int value) {
		if(address < 0x6000) {
			writeCartRAM(address, value);
		} else if(address < 0x8000) {
			writeSRAM(address, value);
		} else if(address >= 0x8000){
			writePRGROM(address, value);
		}
	}
	
	void writeCartRAM(int address, int value) {
		prg_ram[address - 0x4020] = (byte) value;
	}
	
	void writeSRAM(int address, int value) {
		cartridge.writeToSRAM(address, value);
	}
	
	void writePRGROM(int address, int value) {
		// default impl does nothing - allow mapper to override for whatever it needs.
	}
	
	public void writeCHR(int address, int value) {
		int slot = address / 1024;
		
		// only CHR RAM is writable
		if(chr_is_ram[slot]) {
			if(chr_ram_banked) {
				chr_ram[chr_map[slot] + (address % 1024)] = (byte)value;
			} else {
				chr_ram[address] = (byte)value;
			}
		}
	}
	
	public void signalScanline() {};
	
	/**
	 * Modes: 0 gives horizontal-style pairing on A10, 1 uses A11, 2 and 3 are single-screen on the
	 * low or high page, and 4 is four-screen. Other values return -1.
	 */
	int mirrorNTAddr(int address) {
		switch(mirroring) {
			case 0:
				return address & 0x07FF;
			case 1:
				// Address bit 11 is moved down to select the 1KB page.
				return (address >> 1 & 0x0400) + (address & 0x03FF);
			case 2:
				return address & 0x03FF;
			case 3:
				return 1024 + (address & 0x03FF);
			case 4:
				// Four screen mirroring: maps onto a full 4KB
        		return address & 0x0FFF;
			default:
				return -1;
		}
	}
	
	final void setMirroring(int mirroring) {
		// four screen mirroring is fixed by the cartridge
		if(this.mirroring != 4) {
			this.mirroring = mirroring;
		}
	}
	
	public void PPUTick() {};
	
	public void CPUTick()  {};
	
	/**
	 * Handle reads of NT data.
	 */
	public int readNT(int address) {
		// default handler
    	return ciRAM[mirrorNTAddr(address)];
	}
	
	/**
	 * Handle writes of NT data.
	 */
	public void writeNT(int address, int value) {
		// default handler
		ciRAM[mirrorNTAddr(address)] = value;
	}
	
	void setPRGChipSize(int chip_size) {
		this.prg_chip_size = chip_size;
	}
	
	void setPRGChip(int chip) {
		this.prg_offset = prg_chip_size * chip;
	}
	
	public IExpansionSoundChip[] getExpansionSoundChips() {
		// Returns null when the board has no extra sound; callers have to check for it.
		return null;
	}

    @Override
    public void serialization(SerializationInfo info) throws IOException {
        ByteSerializer.serializationIntArray(info, program_map);
        ByteSerializer.serializationIntArray(info, chr_map);
        ByteSerializer.serializationBooleanArray(info, prg_is_ram);
        ByteSerializer.serializationBooleanArray(info, chr_is_ram);
        ByteSerializer.serializationIntArray(info, ciRAM);
        ByteSerializer.serializationByteArray(info, prg_banked_ram);
        prg_chip_size = ByteSerializer.serializationInt(info, prg_chip_size);
        prg_offset = ByteSerializer.serializationInt(info, prg_offset);
        mirroring = ByteSerializer.serializationInt(info, mirroring);
        ByteSerializer.serializationByteArray(info, prg_ram);
        ByteSerializer.serializationByteArray(info, chr_ram);
    }
}
