/*
 * Turns the 6502 instruction at an address into assembly text by reading bytes through the CPU's
 * memory. getASMString reads the opcode, picks a mnemonic and addressing mode by its high and then
 * low nibble, and hands the operand address (one past the opcode) to a helper for that mode. Each
 * helper reads its operand bytes and formats them with getHexValueString. When memory reads were
 * enabled at construction, tryGetMem adds the byte held at the effective address. Indexed modes
 * use the CPU's x and y values at the moment of the call.
 */
package com.dalvelor.emucore.cpu.mos6502;

public class Disassemble6502 {
	CPU6502 cpu;
	/**
	 * When false, no " = value" suffix is added, but operand bytes are still read to build the
	 * text.
	 */
	boolean mem_read;
	public Disassemble6502(CPU6502 cpu_l, boolean allow_mem_read){
		cpu = cpu_l;
		mem_read = allow_mem_read;
	}
	
	/**
	 * ind only chooses whether the value at the target is appended, giving e.g. "LDA $0200 = 3F".
	 * JSR and JMP pass false.
	 */
	private String getInstAB(String opcode, int address, boolean ind){
		StringBuilder sb = new StringBuilder();
		sb.append(opcode).append(" ").append(getABString(address, ind));
		return sb.toString();
	}
	
	/**
	 * Prints the operand byte itself after "#", e.g. "LDA #$05".
	 */
	private String getInstIMM(String opcode, int address){
		StringBuilder sb = new StringBuilder();
		int val = cpu.memory.read(address);
		sb.append(opcode).append(" #").append(getHexValueString(val,2,true));
		return sb.toString();
	}
	
	private String getInstREL(String opcode, int address){
		StringBuilder sb = new StringBuilder();
		// The target is counted from the byte after the operand, so an operand of 0xFE at 0x8001
		// shows $8000.
		sb.append(opcode).append(" ").append(getHexValueString(getRELAddress(address+1, cpu.memory.read(address)), 4, true));
		return sb.toString();
	}
	
	private String getInstZP(String opcode, int address, boolean ind){
		StringBuilder sb = new StringBuilder();
		sb.append(opcode).append(" ").append(getZPString(address, ind));
		return sb.toString();
	}
	
	/**
	 * reg is the live X or Y value, so the effective address shown is the one the instruction
	 * would use if it ran now.
	 */
	private String getInstZPX(String opcode, String reg_string, int reg, int address){
		StringBuilder sb = new StringBuilder();
		sb.append(opcode).append(" ");
		int zpa = cpu.memory.read(address); 
		sb.append(getHexValueString(zpa,2,true)).append(",").append(reg_string).append(" @ ");
		// The sum wraps in page zero, so operand $F0 with X=0x20 prints 10.
		sb.append(getHexValueString((zpa+reg)&0xFF,2,false));
		sb.append(tryGetMem((zpa+reg)&0xFF,true));
		return sb.toString();
	}
	
	/**
	 * The indexed sum is masked to 16 bits, so $FFF0,X with X=0x20 shows "@ 0010".
	 */
	private String getInstABX(String opcode, String reg_str, int reg, int address){
		StringBuilder sb = new StringBuilder();
		sb.append(opcode).append(" ");
		// Operand bytes are low then high, so bytes 34 12 give $1234.
		int aba = getABAddress(cpu.memory.read(address),cpu.memory.read(address+1));
		sb.append(getHexValueString(aba,4,true)).append(",").append(reg_str).append(" @ ");
		sb.append(getHexValueString((aba+reg)&0xFFFF,4,false));
		sb.append(tryGetMem((aba+reg)&0xFFFF,true));
		return sb.toString();
	}
	
	/**
	 * Prints the pointer, the address it holds, and that address plus Y. With pointer $10 holding
	 * 0x0300 and Y=5, this gives "LDA ($10),Y = 0300 @ 0305".
	 */
	private String getInstINY(String opcode, int address){
		StringBuilder sb = new StringBuilder();
		sb.append(opcode).append(" ");
		sb.append("(");
		int v = cpu.memory.read(address);
		sb.append(getHexValueString(v,2,true));
		sb.append("),Y = ");
		// The pointer high byte comes from v+1 wrapped in page zero, so pointer $FF reads its high
		// byte from $0000.
		int add = getABAddress(cpu.memory.read(v),cpu.memory.read((v+1) & 0xFF));
		sb.append(getHexValueString(add,4,false));
		sb.append(" @ ");
		int addy = (add+cpu.y)&0xFFFF;
		sb.append(getHexValueString(addy,4,false));
		sb.append(tryGetMem(addy,true));
		return sb.toString();
	}
	
	/**
	 * Shows the pointer and the address stored there, printing the high byte first so the two
	 * bytes read as one address. Pointer $0200 holding 34 12 gives "JMP ($0200) = 1234".
	 */
	private String getJMP(int address){
		StringBuilder sb = new StringBuilder();
		sb.append("JMP (");
		int add = getABAddress(cpu.memory.read(address),cpu.memory.read(address+1));
		sb.append(getHexValueString(add,4,true));
		sb.append(") = ");
		sb.append(getHexValueString(cpu.memory.read(add+1),2,false));
		sb.append(getHexValueString(cpu.memory.read(add),2,false));
		return sb.toString();
	}
	
	/**
	 * Expects both arguments to be single bytes, since the low byte is OR-ed in unshifted.
	 */
	private int getABAddress(int start_read_low, int start_read_hi){
		return (start_read_hi << 8) | start_read_low;
	}
	
	private int getRELAddress(int cur_pc, int offset){
		// The byte cast sign-extends the offset, so 0x80–0xFF step back by 128 down to 1 and
		// 0x00–0x7F step forward.
		return cur_pc + (byte)offset;
	}
	
	/**
	 * Zero-pads the digits to pad_to_length without truncating longer values, so (0x5, 2, true)
	 * gives "$05" and (0x1234, 2, true) gives "$1234".
	 */
	private String getHexValueString(int value, int pad_to_length, boolean prefix_dollar){
		StringBuilder sb = new StringBuilder();
		if(prefix_dollar){
			sb.append("$");
		}
		sb.append(Integer.toHexString(value).toUpperCase());
		while(sb.length() < pad_to_length + (prefix_dollar ? 1 : 0))
			sb.insert(prefix_dollar ? 1 : 0, "0");
		return sb.toString();
	}
	
	private String getABString(int start_address, boolean try_get_mem){
		StringBuilder sb = new StringBuilder();
		int address = getABAddress(cpu.memory.read(start_address), cpu.memory.read(start_address+1));
		sb.append(getHexValueString(address,4,true)).append(tryGetMem(address, try_get_mem));
		return sb.toString();
	}
	
	/**
	 * In zero-page mode the single operand byte is the whole address, so it prints as two digits.
	 */
	private String getZPString(int start_address, boolean try_get_mem){
		StringBuilder sb = new StringBuilder();
		int address = cpu.memory.read(start_address);
		sb.append(getHexValueString(address,2,true)).append(tryGetMem(address, try_get_mem));
		return sb.toString();
	}
	
	/**
	 * Returns an empty string unless both the constructor flag and this call's flag are set.
	 */
	private String tryGetMem(int address, boolean try_memory_read){
		if(!mem_read | !try_memory_read)
			return "";
		StringBuilder sb = new StringBuilder();
		sb.append(" = ");
		// Addresses rejected by isValidAddress are never read, and FF is printed in their place.
		if(!isValidAddress(address)){
			sb.append("FF");
		}else{
			sb.append(Integer.toHexString(cpu.memory.read(address)).toUpperCase());
		}
		// Pads the value to two digits after the three-character " = ", so 5 becomes " = 05".
		while(sb.length() < 5)
			sb.insert(3, "0");
		return sb.toString();
	}
	
	// Addresses in the PPU and APU/IO register ranges are not read
	private boolean isValidAddress(int address){
		if(address >= 0x2000 && address < 0x4000)
			return false;
		// The upper bound is inclusive, so $4018 is skipped and $4019 is read.
		if(address >= 0x4000 && address <= 0x4018)
			return false;
		return true;
	}
	
	/**
	 * Disassembles the instruction at the CPU's current program counter.
	 */
	public String getCurrentASMString(){
		return getASMString(cpu.pc);
	}
	
	/**
	 * Returns only the text for one instruction, not its length, so callers must step through
	 * memory on their own. Any opcode with no case in both nibble switches yields "??".
	 */
	public String getASMString(int address){
		StringBuilder sb = new StringBuilder();
		int opcode = cpu.memory.read(address);
		// ipp is where operand bytes begin; helpers read one or two bytes starting there.
		int ipp = address+1;
		
		// Example: 0xAD selects case 0xA0 here and then case 0x0D below, giving absolute LDA.
		switch(opcode & 0xF0){
		case 0x00:
			switch(opcode & 0x0F){
			case 0x00:
				// BRK is printed with the byte after it shown as an immediate operand.
				sb.append(getInstIMM("BRK",ipp)); break;
			case 0x08:
				sb.append("PHP"); break;
			case 0x0A:
				sb.append("ASL A"); break;
			case 0x0D:
				sb.append(getInstAB("ORA", ipp, true)); break;
			default: sb.append(instructionNotFound(opcode));
			}
			break;
		case 0x10:
			switch(opcode & 0x0F){
			case 0x00:
				sb.append(getInstREL("BPL", ipp)); break;
			case 0x08:
				sb.append("CLC"); break;
			default:
				sb.append(instructionNotFound(opcode));
			}
			break;
		case 0x20:
			switch(opcode & 0x0F){
			case 0x00:
				sb.append(getInstAB("JSR", ipp, false)); break;
			case 0x08:
				sb.append("PLP"); break;
			case 0x09:
				sb.append(getInstIMM("AND", ipp)); break;
			case 0x0C:
				sb.append(getInstAB("BIT", ipp, true)); break;
			default:
				sb.append(instructionNotFound(opcode));
			}
			break;
		case 0x30:
			switch(opcode & 0x0F){
			case 0x00:
				sb.append(getInstREL("BMI",ipp)); break;
			case 0x08:
				sb.append("SEC"); break;
			default: sb.append(instructionNotFound(opcode));
			}
			break;
		case 0x40:
			switch(opcode & 0x0F){
			case 0x08:
				sb.append("PHA"); break;
			case 0x0A:
				sb.append("LSR A"); break;
			case 0x0C:
				sb.append(getInstAB("JMP", ipp, false)); break;
			default:
				sb.append(instructionNotFound(opcode));
			}
			break;
		case 0x50:
			switch(opcode & 0x0F){
			default:
				sb.append(instructionNotFound(opcode));
			}
			break;
		case 0x60:
			switch(opcode & 0x0F){
			case 0x00:
				sb.append("RTS");break;
			case 0x08:
				sb.append("PLA");break;
			case 0x09:
				sb.append(getInstIMM("ADC",ipp)); break;
			case 0x0A:
				sb.append("ROR A"); break;
			case 0x0C:
				// 0x6C is the indirect JMP, decoded through the pointer by getJMP.
				sb.append(getJMP(ipp));break;
			default:
				sb.append(instructionNotFound(opcode));
			}
			break;
		case 0x70:
			switch(opcode & 0x0F){
			case 0x08:
				sb.append("SEI"); break;
			default:
				sb.append(instructionNotFound(opcode));
			}
			break;
		case 0x80:
			switch(opcode & 0x0F){
			case 0x04:
				sb.append(getInstZP("STY",ipp, true)); break;
			case 0x05:
				sb.append(getInstZP("STA",ipp, true)); break;
			case 0x06:
				sb.append(getInstZP("STX",ipp,true)); break;
			case 0x08:
				sb.append("DEY"); break;
			case 0x0A:
				sb.append("TXA"); break;
			case 0x0D:
				sb.append(getInstAB("STA",ipp,true)); break;
			case 0x0E:
				sb.append(getInstAB("STX",ipp,true)); break;
			default:
				sb.append(instructionNotFound(opcode));
			}
			break;
		case 0x90:
			switch(opcode & 0x0F){
			case 0x00:
				sb.append(getInstREL("BCC", ipp)); break;
			case 0x05:
				// 0x95 is STA zero page,X; the zero-page wrap is applied in getInstZPX.
				sb.append(getInstZPX("STA","X",cpu.x,ipp)); break;
			case 0x08:
				sb.append("TYA"); break;
			case 0x09:
				// 0x99 is STA absolute,Y; it shares the helper with the X form by passing the
				// register name and value.
				sb.append(getInstABX("STA", "Y", cpu.y, ipp)); break;
			case 0x0A:
				sb.append("TXS"); break;
			case 0x0D:
				sb.append(getInstABX("STA", "X", cpu.x, ipp)); break;
			default:
				sb.append(instructionNotFound(opcode));
			}
			break;
		case 0xA0:
			switch(opcode & 0x0F){
			case 0x00:
				sb.append(getInstIMM("LDY",ipp)); break;
			case 0x02:
				sb.append(getInstIMM("LDX",ipp));break;
			case 0x04:
				sb.append(getInstZP("LDY",ipp,true));break;
			case 0x05:
				sb.append(getInstZP("LDA",ipp,true));break;
			case 0x06:
				sb.append(getInstZP("LDX",ipp,true));break;
			case 0x08:
				sb.append("TAY"); break;
			case 0x09:
				sb.append(getInstIMM("LDA",ipp)); break;
			case 0x0A:
				sb.append("TAX"); break;
			case 0x0D:
				sb.append(getInstAB("LDA", ipp, true));break;
			default:
				sb.append(instructionNotFound(opcode));
			}
			break;
		case 0xB0:
			switch(opcode & 0x0F){
			case 0x01:
				// 0xB1 is LDA (zero page),Y, decoded through the pointer by getInstINY.
				sb.append(getInstINY("LDA", ipp)); break;
			case 0x09:
				sb.append(getInstABX("LDA", "Y", cpu.y, ipp)); break;
			case 0x0A:
				sb.append("TSX"); break;
			case 0x0D:
				sb.append(getInstABX("LDA", "X", cpu.x, ipp));break;
			default:
				sb.append(instructionNotFound(opcode));
			}
			break;
		case 0xC0:
			switch(opcode & 0x0F){
			case 0x00:
				sb.append(getInstIMM("CPY", ipp));break;
			case 0x06:
				sb.append(getInstZP("DEC",ipp,true));break;
			case 0x08:
				sb.append("INY");break;
			case 0x09:
				sb.append(getInstIMM("CMP",ipp));break;
			case 0x0A:
				sb.append("DEX");break;
			case 0x0D:
				sb.append(getInstAB("CMP",ipp,true));break;
			default: sb.append(instructionNotFound(opcode));
			}
			break;
		case 0xD0:
			switch(opcode & 0x0F){
			case 0x00:
				sb.append(getInstREL("BNE", ipp));break;
			case 0x08:
				sb.append("CLD");break;
			default: sb.append(instructionNotFound(opcode));
			}
			break;
		case 0xE0:
			switch(opcode & 0x0F){
			case 0x08:
				sb.append("INX");break;
			case 0x09:
				sb.append(getInstIMM("SBC",ipp)); break;
			case 0x0A:
				sb.append("NOP");break;
			case 0x0E:
				sb.append(getInstAB("INC", ipp, true));break;
			default:
				sb.append(instructionNotFound(opcode));
			}
			break;
		case 0xF0:
			switch(opcode & 0x0F){
			case 0x00:
				sb.append(getInstREL("BEQ",ipp)); break;
			default:
				sb.append(instructionNotFound(opcode));
			}
			break;
		default:
			sb.append(instructionNotFound(opcode));
		}
		
		return sb.toString();
	}
	
	/**
	 * Returns "??" for every opcode it is given.
	 */
	private String instructionNotFound(int opcode){
		return "??";
	}
}
