/*
 * Produces noise from a 15-bit shift register. The register steps each time the timer runs out,
 * and the output is silent whenever bit 0 is set or the length counter is zero. Otherwise the
 * output is the constant volume or the envelope's level. Half-frame ticks count the length down
 * unless halted, and quarter-frame ticks drive the envelope.
 */
package com.dalvelor.anyyes.audio;

import com.dalvelor.util.serialize.ByteSerializer;
import com.dalvelor.util.serialize.IByteSerialize;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class NoiseWaveChannel implements IAPUChannel, IByteSerialize {
	// NTSC periods in CPU cycles; the channel ticks every other cycle, so they are halved.
	static final int[] PERIOD_LOOKUP = {4, 8, 16, 32, 64, 96, 128, 160, 202, 254, 380, 508, 762, 1016, 2034, 4068};

	final ChannelEnvelope envelope = new ChannelEnvelope();
	boolean enabled;
	boolean constant_volume;
	boolean mode;
	/**
	 * The register must start non-zero, because an all-zero register feeds back zeros and stays
	 * zero forever.
	 */
	int shift = 1;
	int timer;
	/**
	 * The timer counts period down to 0, which is period + 1 ticks, hence the minus one. Entry 0
	 * gives 4 / 2 - 1 = 1, which means two ticks, or four CPU cycles, per step.
	 */
	int period = PERIOD_LOOKUP[0] / 2 - 1;
	int length;

	@Override
	public void tick() {
		if (timer == 0) {
			timer = period;
			// Mode 1 takes the feedback from bit 6 instead of bit 1, giving a short 93-step loop.
			int feedback = (shift ^ (shift >> (mode ? 6 : 1))) & 1;
			// The feedback bit enters at bit 14, which keeps the register at 15 bits.
			shift = (shift >> 1) | (feedback << 14);
		}
		else timer--;
	}

	@Override
	public void halfFrameTick() {
		if (!envelope.lengthHalt && length > 0)
			length--;
	}

	@Override
	public void quarterFrameTick() {
		envelope.envelopeTick();
	}

	@Override
	public void write(int addr, int data) {
		switch (addr & 3) {
		case 0:
			envelope.lengthHalt = (data & 0x20) != 0;
			constant_volume = (data & 0x10) != 0;
			envelope.volume = data & 0xF;
			break;
		case 2:
			mode = (data & 0x80) != 0;
			period = PERIOD_LOOKUP[data & 0xF] / 2 - 1;
			break;
		case 3:
			// A length is loaded only while the channel is enabled. data >> 3 selects one of 32
			// table entries.
			if (enabled)
				length = NESAPU.LENGTH_LOOKUP[data >> 3];
			envelope.envelopeStart = true;
			break;
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		if (!enabled)
			length = 0;
	}

	@Override
	public int getOutputVol() {
		// Bit 0 set mutes the output rather than setting its level.
		if (length == 0 || (shift & 1) == 1)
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
		ByteSerializer.serializeBoolean(stream, mode);
		ByteSerializer.serializeInt(stream, shift);
		ByteSerializer.serializeInt(stream, timer);
		ByteSerializer.serializeInt(stream, period);
		ByteSerializer.serializeInt(stream, length);
	}

	@Override
	public void deserialize(DataInputStream stream) throws IOException {
		envelope.deserialize(stream);
		enabled = ByteSerializer.deserializeBoolean(stream);
		constant_volume = ByteSerializer.deserializeBoolean(stream);
		mode = ByteSerializer.deserializeBoolean(stream);
		shift = ByteSerializer.deserializeInt(stream);
		timer = ByteSerializer.deserializeInt(stream);
		period = ByteSerializer.deserializeInt(stream);
		length = ByteSerializer.deserializeInt(stream);
	}
}
