/*
 * Generates a 32-step triangle wave. The sequencer advances each time the timer runs out, but only
 * while both the length counter and the linear counter are non-zero. Quarter-frame ticks reload or
 * count down the linear counter, and half-frame ticks count the length down unless control is set.
 * The output depends only on the step, with no volume control.
 */
package com.dalvelor.anyyes.audio;

import com.dalvelor.util.serialize.ByteSerializer;
import com.dalvelor.util.serialize.IByteSerialize;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class TriangleWaveChannel implements IAPUChannel, IByteSerialize {
	boolean enabled;
	/**
	 * One flag does two jobs: it halts the length counter and it keeps the linear reload flag set.
	 */
	boolean control;
	boolean linear_reload;
	int linear_reload_value;
	int linear_counter;
	int length;
	/**
	 * Stays within 0..31; the first sixteen steps fall from 15 and the last sixteen rise from 0.
	 */
	int step;
	int timer;
	int period;

	@Override
	public void tick() {
		if (timer == 0) {
			timer = period;
			// Periods under 2 are ultrasonic; holding the step keeps them from aliasing in the
			// sampled output.
			if (length > 0 && linear_counter > 0 && period > 1)
				step = (step + 1) & 31;
		}
		else timer--;
	}

	@Override
	public void halfFrameTick() {
		if (!control && length > 0)
			length--;
	}

	@Override
	public void quarterFrameTick() {
		if (linear_reload)
			linear_counter = linear_reload_value;
		else if (linear_counter > 0)
			linear_counter--;
		// The control flag keeps the reload flag set, so the counter reloads every quarter frame.
		if (!control)
			linear_reload = false;
	}

	@Override
	public void write(int addr, int data) {
		switch (addr & 3) {
		case 0:
			control = (data & 0x80) != 0;
			// The linear counter reloads to a value in 0..127.
			linear_reload_value = data & 0x7F;
			break;
		case 2:
			period = (period & 0x700) | data;
			break;
		case 3:
			period = (period & 0xFF) | ((data & 7) << 8);
			if (enabled)
				length = NESAPU.LENGTH_LOOKUP[data >> 3];
			// The linear counter itself is loaded at the next quarter-frame tick, not here.
			linear_reload = true;
			break;
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		if (!enabled)
			length = 0;
	}

	/**
	 * The sequence 15..0..15; a stopped triangle holds its last level, as the hardware does.
	 */
	@Override
	public int getOutputVol() {
		// Step 0 gives 15, 15 gives 0, 16 gives 0 and 31 gives 15.
		return step < 16 ? 15 - step : step - 16;
	}

	@Override
	public boolean isLengthPositive() {
		return length > 0;
	}

	@Override
	public void serialize(DataOutputStream stream) throws IOException {
		ByteSerializer.serializeBoolean(stream, enabled);
		ByteSerializer.serializeBoolean(stream, control);
		ByteSerializer.serializeBoolean(stream, linear_reload);
		ByteSerializer.serializeInt(stream, linear_reload_value);
		ByteSerializer.serializeInt(stream, linear_counter);
		ByteSerializer.serializeInt(stream, length);
		ByteSerializer.serializeInt(stream, step);
		ByteSerializer.serializeInt(stream, timer);
		ByteSerializer.serializeInt(stream, period);
	}

	@Override
	public void deserialize(DataInputStream stream) throws IOException {
		enabled = ByteSerializer.deserializeBoolean(stream);
		control = ByteSerializer.deserializeBoolean(stream);
		linear_reload = ByteSerializer.deserializeBoolean(stream);
		linear_reload_value = ByteSerializer.deserializeInt(stream);
		linear_counter = ByteSerializer.deserializeInt(stream);
		length = ByteSerializer.deserializeInt(stream);
		step = ByteSerializer.deserializeInt(stream);
		timer = ByteSerializer.deserializeInt(stream);
		period = ByteSerializer.deserializeInt(stream);
	}
}
