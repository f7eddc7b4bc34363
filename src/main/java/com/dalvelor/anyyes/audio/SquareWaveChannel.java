/*
 * Generates a pulse wave from an 8-step duty sequence that advances each time the timer runs out.
 * Output is zero when the length is zero, when the sweep mutes the channel, or on a low duty step;
 * otherwise it is the constant volume or the envelope. Half-frame ticks count the length down and
 * run the sweep, which can rewrite the 11-bit period. Quarter-frame ticks drive the envelope.
 */
package com.dalvelor.anyyes.audio;

import com.dalvelor.util.serialize.ByteSerializer;
import com.dalvelor.util.serialize.IByteSerialize;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SquareWaveChannel implements IAPUChannel, IByteSerialize {
	/**
	 * One bit per sequence step, with step 0 at bit 0. 0x02 is high on one step of eight, 0x06 on
	 * two, 0x1E on four and 0xF9 on six.
	 */
	static final int[] DUTY = {0x02, 0x06, 0x1E, 0xF9};

	final ChannelEnvelope envelope = new ChannelEnvelope();
	boolean enabled;
	boolean constant_volume;
	boolean ones_complement;
	boolean sweep_enabled;
	boolean sweep_negate;
	boolean sweep_reload;
	int duty;
	int step;
	int timer;
	int period;
	int length;
	int sweep_period;
	int sweep_shift;
	int sweep_divider;

	@Override
	public void tick() {
		if (timer == 0) {
			timer = period;
			// The sequence wraps from 7 back to 0.
			step = (step + 1) & 7;
		}
		else timer--;
	}

	@Override
	public void halfFrameTick() {
		if (!envelope.lengthHalt && length > 0)
			length--;

		// The period changes only when the divider has reached zero, the sweep is enabled with a
		// non-zero shift, and the channel is not muted.
		if (sweep_divider == 0 && sweep_enabled && sweep_shift > 0 && !isMuted())
			period = targetPeriod();
		// The divider reloads when it reaches zero or after a $4001/$4005 write. It therefore
		// fires once every sweep_period + 1 half frames.
		if (sweep_divider == 0 || sweep_reload) {
			sweep_divider = sweep_period;
			sweep_reload = false;
		}
		else sweep_divider--;
	}

	@Override
	public void quarterFrameTick() {
		envelope.envelopeTick();
	}

	@Override
	public void write(int addr, int data) {
		switch (addr & 3) {
		case 0:
			duty = data >> 6;
			envelope.lengthHalt = (data & 0x20) != 0;
			constant_volume = (data & 0x10) != 0;
			envelope.volume = data & 0xF;
			break;
		case 1:
			// Pulse 1 ($4001) negates in ones' complement, pulse 2 ($4005) in two's complement.
			ones_complement = addr < 0x4004;
			sweep_enabled = (data & 0x80) != 0;
			sweep_period = (data >> 4) & 7;
			sweep_negate = (data & 0x08) != 0;
			sweep_shift = data & 7;
			sweep_reload = true;
			break;
		case 2:
			// The period is 11 bits: the low 8 come from this register and the top 3 from the
			// next. For example, 0x34 here and 1 there give 0x134.
			period = (period & 0x700) | data;
			break;
		case 3:
			period = (period & 0xFF) | ((data & 7) << 8);
			if (enabled)
				length = NESAPU.LENGTH_LOOKUP[data >> 3];
			// Writing the high register restarts the duty sequence at step 0 and the envelope.
			step = 0;
			envelope.envelopeStart = true;
			break;
		}
	}

	private int targetPeriod() {
		// For period 0x100 and shift 2 the change is 0x40. Negating gives 0xBF on pulse 1 and 0xC0
		// on pulse 2, while adding gives 0x140.
		int change = period >> sweep_shift;
		if (sweep_negate)
			return period - change - (ones_complement ? 1 : 0);
		return period + change;
	}

	private boolean isMuted() {
		// The target is checked even while the sweep is disabled, so a large period with an adding
		// sweep can mute the channel.
		return period < 8 || targetPeriod() > 0x7FF;
	}

	@Override
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		if (!enabled)
			length = 0;
	}

	@Override
	public int getOutputVol() {
		// Any one of the three conditions silences the channel for this sample.
		if (length == 0 || isMuted() || ((DUTY[duty] >> step) & 1) == 0)
			return 0;
		return constant_volume ? envelope.volume : envelope.envelopeOutput;
	}

	@Override
	public boolean isLengthPositive() {
		return length > 0;
	}

	@Override
	public void serialize(DataOutputStream stream) throws IOException {
		envelope.serialize(stream);
		ByteSerializer.serializeBoolean(stream, enabled);
		ByteSerializer.serializeBoolean(stream, constant_volume);
		ByteSerializer.serializeBoolean(stream, ones_complement);
		ByteSerializer.serializeBoolean(stream, sweep_enabled);
		ByteSerializer.serializeBoolean(stream, sweep_negate);
		ByteSerializer.serializeBoolean(stream, sweep_reload);
		ByteSerializer.serializeInt(stream, duty);
		ByteSerializer.serializeInt(stream, step);
		ByteSerializer.serializeInt(stream, timer);
		ByteSerializer.serializeInt(stream, period);
		ByteSerializer.serializeInt(stream, length);
		ByteSerializer.serializeInt(stream, sweep_period);
		ByteSerializer.serializeInt(stream, sweep_shift);
		ByteSerializer.serializeInt(stream, sweep_divider);
	}

	@Override
	public void deserialize(DataInputStream stream) throws IOException {
		envelope.deserialize(stream);
		enabled = ByteSerializer.deserializeBoolean(stream);
		constant_volume = ByteSerializer.deserializeBoolean(stream);
		ones_complement = ByteSerializer.deserializeBoolean(stream);
		sweep_enabled = ByteSerializer.deserializeBoolean(stream);
		sweep_negate = ByteSerializer.deserializeBoolean(stream);
		sweep_reload = ByteSerializer.deserializeBoolean(stream);
		duty = ByteSerializer.deserializeInt(stream);
		step = ByteSerializer.deserializeInt(stream);
		timer = ByteSerializer.deserializeInt(stream);
		period = ByteSerializer.deserializeInt(stream);
		length = ByteSerializer.deserializeInt(stream);
		sweep_period = ByteSerializer.deserializeInt(stream);
		sweep_shift = ByteSerializer.deserializeInt(stream);
		sweep_divider = ByteSerializer.deserializeInt(stream);
	}
}
