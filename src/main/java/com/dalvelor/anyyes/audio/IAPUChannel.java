/*
 * Common calls by which the sound unit clocks, programs and reads channels.
 */
package com.dalvelor.anyyes.audio;

public interface  IAPUChannel {
	void tick();
	void halfFrameTick();
	void quarterFrameTick();
	void write(int addr, int data);
	void setEnabled(boolean enabled);
	int getOutputVol();
	boolean isLengthPositive();
}
