package com.dalvelor.anyyes.cartridges.mappers;

import com.dalvelor.anyyes.NESMapper;
import com.dalvelor.anyyes.cartridges.NESCartridge;
import com.dalvelor.util.serialize.ByteSerializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Mapper232 extends NESMapper {

	int block;
	int page;

	
	public Mapper232(NESCartridge cartridge) {
		super(cartridge, 1, false);
		mapCHR(8, 0, 0);
		
		applyState();
	}
	
	
	
	private final void applyState() {
		// The upper 16K always maps page 3 of the current 64K block.
		mapPRG(16, 0, block | page);
		mapPRG(16, 1, block | 3);
	}
	
	
	
	public final void writePRGROM(int address, int value) {
		// Writes to $8000-$BFFF select the block: data bits 3 and 4 become bits 2 and 3 of the
		// bank number, each block spanning four 16K pages. Writes to $C000-$FFFF select the page.
		if (address < 0xC000) { block = (value & 0x18) >> 1; }
		else 							{ page 	= value & 3; }
		applyState();
	}
	
	
	
	public void serialize(DataOutputStream stream) throws IOException {
		super.serialize(stream);
		ByteSerializer.serializeInt(stream, block);
		ByteSerializer.serializeInt(stream, page);
	}
	
	
	
	public void deserialize(DataInputStream stream) throws IOException {
		super.deserialize(stream);
		block = ByteSerializer.deserializeInt(stream);
		page  = ByteSerializer.deserializeInt(stream);
	}

}
