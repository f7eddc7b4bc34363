/*
 * Declares int-addressed memory that returns values on read and takes values on write.
 */
package com.dalvelor.emucore;

public interface IMemRW {
	public int read(int address);
	public void write(int address, int data);
}
