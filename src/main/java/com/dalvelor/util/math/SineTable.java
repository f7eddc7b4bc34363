/*
 * Holds one period of sine at precision steps per radian and answers sin and cos by nearest-entry
 * lookup, with cos reading a quarter turn ahead.
 */
package com.dalvelor.util.math;

public class SineTable {

	public int precision;
	
	public final double D_TWO_PI = Math.PI * 2d;
	public final float TWO_PI = (float)Math.PI * 2f;
	public final float PI_O_2 = (float)Math.PI / 2f;
	
	private final float[] sine_table;
	private int mod;
	
	public SineTable(int precision){
		this.precision = precision;
		// Precision 100 gives (int)628.3 = 628 entries.
		mod = (int)(TWO_PI * precision);
		sine_table = new float[mod];
		generateTables();
	}
	
	public final float sin(float a){
		// Adding 0.5 rounds to the nearest entry and % wraps angles past 2π; angles must be
		// non-negative, since % keeps the sign.
		return sine_table[(int)(a * precision + 0.5f) % mod];
	}
	
	public final float cos(float a){
		return sine_table[(int)((a + PI_O_2) * precision + 0.5f) % mod];
	}
	
	private void generateTables(){
		double angle = 0d;
		double da = D_TWO_PI/mod;
		for (int i = 0; i < mod; i++){
			sine_table[i] = (float)Math.sin(angle);
			angle += da;
		}
	}
	
	
}
