package com.dalvelor.anyyes.audio;

import com.dalvelor.anyyes.NES;
import com.dalvelor.util.serialize.ByteSerializer;
import com.dalvelor.util.serialize.IByteSerialize;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class DeltaModulationChannel implements IAPUChannel, IByteSerialize {
	// NTSC rates in CPU cycles; this channel ticks on every CPU cycle.
	static final int[] RATE_LOOKUP = {428, 380, 340, 320, 286, 254, 226, 214, 190, 160, 142, 128, 106, 84, 72, 54};
	static final int IRQ_LINE = 2;

	final NES nes;
	boolean irq_enabled;
	boolean irq;
	boolean loop;
	/**
	 * Starts silent, so level holds until a first byte has reached the shift register.
	 */
	boolean silence = true;
	boolean buffer_full;
	int rate = RATE_LOOKUP[0];
	int timer;
	int level;
	int sample_address = 0xC000;
	int sample_length = 1;
	int current_address;
	int bytes_remaining;
	int buffer;
	int shift;
	int bits_remaining = 8;

	public DeltaModulationChannel(NES nes) {
		this.nes = nes;
	}

	@Override
	public void tick() {
		// The fetch comes before the timer step, so a byte read in this tick can already feed the
		// shift register if it empties in the same tick.
		if (!buffer_full && bytes_remaining > 0)
			fetch();

		if (timer == 0) {
			// Reloading with rate - 1 makes each output step take exactly rate ticks. For rate 428
			// the timer counts 427 down to 0, which is 428 CPU cycles.
			timer = rate - 1;
			if (!silence) {
				if ((shift & 1) == 1) {
					// Level stays within 0..127: up only from 125 or less (at most 127) and down
					// only from 2 or more (at least 0).
					if (level <= 125) level += 2;
				}
				else if (level >= 2) level -= 2;
			}
			shift >>= 1;
			// After eight bits the next byte comes from the buffer, or the output falls silent.
			if (--bits_remaining == 0) {
				bits_remaining = 8;
				silence = !buffer_full;
				shift = buffer;
				buffer_full = false;
			}
		}
		else timer--;
	}

	private void fetch() {
		// The CPU is held for the read.
		nes.apu.stalled += 4;
		buffer = nes.mem.read(current_address);
		buffer_full = true;
		// Reading past $FFFF wraps to $8000 rather than to $0000.
		current_address = current_address == 0xFFFF ? 0x8000 : current_address + 1;

		if (--bytes_remaining == 0) {
			// With loop set the sample restarts and no interrupt is raised.
			if (loop)
				restart();
			else if (irq_enabled) {
				irq = true;
				nes.cpu.setIRQ(IRQ_LINE, true);
			}
		}
	}

	private void restart() {
		current_address = sample_address;
		bytes_remaining = sample_length;
	}

	private void clearIRQ() {
		irq = false;
		nes.cpu.setIRQ(IRQ_LINE, false);
	}

	@Override
	public void halfFrameTick() {
	}

	@Override
	public void quarterFrameTick() {
	}

	@Override
	public void write(int addr, int data) {
		switch (addr & 3) {
		case 0:
			irq_enabled = (data & 0x80) != 0;
			loop = (data & 0x40) != 0;
			// The low four bits pick one of sixteen rates.
			rate = RATE_LOOKUP[data & 0xF];
			if (!irq_enabled)
				clearIRQ();
			break;
		case 1:
			level = data & 0x7F;
			break;
		case 2:
			// The start is $C000 plus 64 times the value: 0x10 gives $C400, and 0xFF gives $FFC0.
			sample_address = 0xC000 | (data << 6);
			break;
		case 3:
			// The length is 16 times the value plus one: 0 gives 1 byte, and 0xFF gives 4081
			// bytes.
			sample_length = (data << 4) | 1;
			break;
		}
	}

	/**
	 * Called on every $4015 write, which also clears the DMC interrupt.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		clearIRQ();
		if (!enabled)
			bytes_remaining = 0;
		else if (bytes_remaining == 0)
			restart();
	}

	@Override
	public int getOutputVol() {
		return level;
	}

	@Override
	public boolean isLengthPositive() {
		return bytes_remaining > 0;
	}

	/**
	 * Whether the DMC interrupt is pending ($4015 bit 7).
	 */
	public boolean isIRQPending() {
		return irq;
	}

	@Override
	public void serialize(DataOutputStream stream) throws IOException {
		// The field order here must match deserialize exactly.
		ByteSerializer.serializeBoolean(stream, irq_enabled);
		ByteSerializer.serializeBoolean(stream, irq);
		ByteSerializer.serializeBoolean(stream, loop);
		ByteSerializer.serializeBoolean(stream, silence);
		ByteSerializer.serializeBoolean(stream, buffer_full);
		ByteSerializer.serializeInt(stream, rate);
		ByteSerializer.serializeInt(stream, timer);
		ByteSerializer.serializeInt(stream, level);
		ByteSerializer.serializeInt(stream, sample_address);
		ByteSerializer.serializeInt(stream, sample_length);
		ByteSerializer.serializeInt(stream, current_address);
		ByteSerializer.serializeInt(stream, bytes_remaining);
		ByteSerializer.serializeInt(stream, buffer);
		ByteSerializer.serializeInt(stream, shift);
		ByteSerializer.serializeInt(stream, bits_remaining);
	}

	@Override
	public void deserialize(DataInputStream stream) throws IOException {
		irq_enabled = ByteSerializer.deserializeBoolean(stream);
		irq = ByteSerializer.deserializeBoolean(stream);
		loop = ByteSerializer.deserializeBoolean(stream);
		silence = ByteSerializer.deserializeBoolean(stream);
		buffer_full = ByteSerializer.deserializeBoolean(stream);
		rate = ByteSerializer.deserializeInt(stream);
		timer = ByteSerializer.deserializeInt(stream);
		level = ByteSerializer.deserializeInt(stream);
		sample_address = ByteSerializer.deserializeInt(stream);
		sample_length = ByteSerializer.deserializeInt(stream);
		current_address = ByteSerializer.deserializeInt(stream);
		bytes_remaining = ByteSerializer.deserializeInt(stream);
		buffer = ByteSerializer.deserializeInt(stream);
		shift = ByteSerializer.deserializeInt(stream);
		bits_remaining = ByteSerializer.deserializeInt(stream);
	}
}
