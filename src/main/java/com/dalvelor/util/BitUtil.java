/*
 * Static bit helpers: set or clear masked bits, read one bit by its shift, or write a shifted
 * field under a mask.
 */
package com.dalvelor.util;

public class BitUtil {
	
	public static final int setByteFlag(int value, int mask, int set_val){
		if (set_val != 0) return value | mask;
		// Clearing also zeroes every bit above the low byte, so value 0x1FF with mask 1 gives
		// 0xFE.
		return value & (~mask & 0xFF);
	}
	
	public static final int getByteFlag(int val, int shift){
		return (val >> shift) & 1;
	}
	
	public static final int setBytePortion(int value, int mask, int set_val, int shift){
		return (value & ~mask) | (set_val << shift & mask);
	}
	
}
