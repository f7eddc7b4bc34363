/*
 * Checked exception that carries an opcode and its address. Its message shows the opcode in
 * decimal.
 */
package com.dalvelor.emucore.cpu.exceptions;

public class OpcodeNotFoundException extends Exception {

	public int opcode;
	public int address;
	
	public OpcodeNotFoundException(int opcode, int address) {
		super("Opcode " + opcode + " not implemented.");
		this.opcode = opcode;
		this.address = address;
	}
}
