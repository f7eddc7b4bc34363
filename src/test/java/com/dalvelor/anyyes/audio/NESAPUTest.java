/*
 * Tests the NES audio unit in two ways: by running a short 6502 program on a whole emulated
 * console and catching the sample buffers it hands to a speaker, and by writing the $4000-$4017
 * registers through the memory map and then ticking single channels or the APU by hand. The
 * helpers build a powered-on console from a TestROM, write address/value pairs in order, step only
 * the APU a given number of times, and capture its serialized state. Frame-counter clocks come
 * from $4017 writes rather than elapsed cycles, so each test counts its quarter and half frames
 * exactly.
 */
package com.dalvelor.anyyes.audio;

import com.dalvelor.anyyes.INESSpeaker;
import com.dalvelor.anyyes.NES;
import com.dalvelor.anyyes.TestROM;
import com.dalvelor.anyyes.cartridges.NESGameCartridge;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

public class NESAPUTest {

	static NES nes(TestROM rom) throws Exception {
		NES nes = new NES(true);
		nes.insertCartridge(new NESGameCartridge(new ByteArrayInputStream(rom.build())));
		nes.powerOn(true);
		return nes;
	}

	/**
	 * Pairs are written strictly in order, and order matters: a length load on $4003 is ignored
	 * unless $4015 has already enabled the channel.
	 */
	static void write(NES nes, int... addr_value) {
		for (int i = 0; i < addr_value.length; i += 2)
			nes.mem.write(addr_value[i], addr_value[i + 1]);
	}

	/**
	 * Steps the APU alone; the CPU and PPU are not stepped here, so the counts in the tests are
	 * calls to cycle().
	 */
	static void cycles(NES nes, int n) {
		for (int i = 0; i < n; i++)
			nes.apu.cycle();
	}

	/** A $4017 write in five-step mode clocks one quarter and one half frame at once. */
	static void frame(NES nes) {
		// $C0 sets bit 7, five-step mode, and bit 6, the NES frame-IRQ inhibit bit.
		write(nes, 0x4017, 0xC0);
	}

	/**
	 * Keeps the largest getOutputVol seen over the ticks, so a result of 0 means the channel
	 * stayed silent the whole time, which is how the sweep test detects muting.
	 */
	static int maxOutput(IAPUChannel channel, int ticks) {
		int max = 0;
		for (int i = 0; i < ticks; i++) {
			channel.tick();
			max = Math.max(max, channel.getOutputVol());
		}
		return max;
	}

	/**
	 * The state goes to a byte array so two states can be compared byte for byte.
	 */
	static byte[] save(NESAPU apu) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		apu.serialize(new DataOutputStream(out));
		return out.toByteArray();
	}

	@Test
	public void pulseWritesFromAGameReachTheSpeakerAsAPeriodicWave() throws Exception {
		// Four LDA/STA pairs take 4 * 5 = 20 bytes, so the JMP sits at $8014 and jumps to itself,
		// keeping the CPU busy with no further register writes.
		TestROM rom = new TestROM(0, 1).code(0,
				0xA9, 0x01, 0x8D, 0x15, 0x40,	// enable pulse 1
				0xA9, 0xBF, 0x8D, 0x00, 0x40,	// 50% duty, length halt, constant volume 15
				0xA9, 0xF9, 0x8D, 0x02, 0x40,	// period $0F9: 16 * 250 = 4000 cycles, 100 samples
				0xA9, 0x08, 0x8D, 0x03, 0x40,
				0x4C, 0x14, 0x80);				// loop here
		// Each buffer is cloned so the recorded copy stays as it was at the call, whatever later
		// happens to that array.
		final List<float[]> played = new ArrayList<float[]>();
		NES nes = nes(rom);
		nes.attachSpeaker(new INESSpeaker() {
			public void init(int buffer_size) { }
			public float[] playAudio(float[] buffer) { played.add(buffer.clone()); return buffer; }
		});
		nes.executeTimeSlice(0.1f);

		// The last buffer is checked because by then the program has long finished its writes and
		// the wave is steady.
		assertTrue(played.size() >= 4);
		float[] last = played.get(played.size() - 1);
		assertEquals(NESAPU.BUFFER_SIZE, last.length);
		float min = last[0], max = last[0];
		for (int i = 0; i < last.length; i++) {
			min = Math.min(min, last[i]);
			max = Math.max(max, last[i]);
			// The wave repeats every 100 samples, so each sample must equal the one 100 later.
			if (i + 100 < last.length)
				assertEquals(last[i], last[i + 100], 0f);
		}
		assertTrue(max > min);
		// Only pulse 1 is enabled, so the swing of the mix between volumes 0 and 15 must match the
		// mixer table entry for 15.
		assertEquals(nes.apu.square_table[15], max - min, 1e-6f);
	}

	@Test
	public void lengthCounterHaltAndStatusBits() throws Exception {
		NES nes = nes(new TestROM(0, 1));
		// Loads while disabled are ignored.
		write(nes, 0x4000, 0x30, 0x4003, 0x18);
		assertEquals(0, nes.mem.read(0x4015) & 0x1F);

		// $4003 = $18 loads length index 3 from its top five bits; $4000 = $30 keeps bit 5, the
		// halt flag, so the two frames leave it at 2.
		write(nes, 0x4015, 0x01, 0x4003, 0x18);	// length 2, halted
		frame(nes); frame(nes);
		assertEquals(1, nes.mem.read(0x4015) & 0x1F);

		write(nes, 0x4000, 0x10);					// halt released
		// With the halt released, the first half frame takes the length from 2 to 1 and the second
		// from 1 to 0.
		frame(nes);
		assertEquals(1, nes.mem.read(0x4015) & 0x1F);
		frame(nes);
		assertEquals(0, nes.mem.read(0x4015) & 0x1F);

		// Each channel reports on its own bit; disabling clears the length at once.
		write(nes, 0x4015, 0x0F, 0x4007, 0x08, 0x400B, 0x08, 0x400F, 0x08);
		// Pulse 1 already ran out and $4003 was not written again, so only pulse 2, triangle and
		// noise report: bits 1 to 3, $0E.
		assertEquals(0x0E, nes.mem.read(0x4015) & 0x1F);
		// $0B drops bit 2, so the triangle's length is cleared at once and its status bit goes
		// with it.
		write(nes, 0x4015, 0x0B);
		assertEquals(0x0A, nes.mem.read(0x4015) & 0x1F);
	}

	@Test
	public void sweepMutesAndPulse1NegatesInOnesComplement() throws Exception {
		NES nes = nes(new TestROM(0, 1));
		SquareWaveChannel pulse1 = nes.apu.pulseChannel1, pulse2 = nes.apu.pulseChannel2;
		write(nes, 0x4015, 0x03, 0x4000, 0xBF, 0x4002, 0xFF, 0x4003, 0x0B);	// period $3FF sounds
		// $4002 = $FF with the low bits 3 of $4003 makes period $3FF, and $4000 TICKS covers
		// several full periods.
		assertEquals(15, maxOutput(pulse1, 0x4000));
		write(nes, 0x4003, 0x0C, 0x4002, 0x00);	// $400: the target $800 is over $7FF
		assertEquals(0, maxOutput(pulse1, 0x4000));
		write(nes, 0x4003, 0x08, 0x4002, 0x07);	// under 8
		assertEquals(0, maxOutput(pulse1, 0x100));

		// Sweep on, divider 0, negate, shift 1, period $100 on both pulses.
		write(nes, 0x4001, 0x89, 0x4002, 0x00, 0x4003, 0x09, 0x4005, 0x89, 0x4006, 0x00, 0x4007, 0x09);
		// Shift 1 turns period $100 into a change of $80; pulse 1 subtracts it plus one more,
		// giving $7F, while pulse 2 subtracts just $80, giving $80.
		frame(nes);
		assertEquals(0x7F, pulse1.period);
		assertEquals(0x80, pulse2.period);
	}

	@Test
	public void triangleLinearCounterStopsTheSequence() throws Exception {
		NES nes = nes(new TestROM(0, 1));
		TriangleWaveChannel triangle = nes.apu.triangleChannel;
		// $4008 = $02 sets reload value 2 with the control flag clear; $400A/$400B give period
		// $010, and the $400B write also sets the reload flag.
		write(nes, 0x4015, 0x04, 0x4008, 0x02, 0x400A, 0x10, 0x400B, 0x08);
		frame(nes);									// reload: 2
		assertTrue(steps(triangle));
		// Second quarter frame: the counter goes from 2 to 1, so the sequence still moves.
		frame(nes);
		assertTrue(steps(triangle));
		frame(nes);									// 0: the sequence holds
		assertFalse(steps(triangle));
		// The length counter is still running, so the stop comes from the linear counter alone.
		assertTrue(triangle.isLengthPositive());

		// With the control flag the counter reloads on every quarter frame.
		write(nes, 0x4008, 0x82, 0x400B, 0x08);
		// With the control flag set, the reload flag stays set, so even after three quarter frames
		// the counter is back at 2.
		frame(nes); frame(nes); frame(nes);
		assertTrue(steps(triangle));
	}

	/**
	 * Runs two full timer periods of period + 1 ticks each and reports whether the level changed;
	 * two steps, because the triangle sequence holds one value for two steps at its bottom and at
	 * its top.
	 */
	static boolean steps(TriangleWaveChannel triangle) {
		int before = triangle.getOutputVol();
		for (int i = 0; i < 2 * (triangle.period + 1); i++)
			triangle.tick();
		return triangle.getOutputVol() != before;
	}

	@Test
	public void noiseModeShortensTheSequenceTo93Steps() throws Exception {
		for (int mode : new int[] {0x00, 0x80}) {
			NES nes = nes(new TestROM(0, 1));
			NoiseWaveChannel noise = nes.apu.noiseChannel;
			// $400C = $3F gives halt and constant volume 15; $400E sets the mode bit from the loop
			// and period index 0; $400F loads the length.
			write(nes, 0x4015, 0x08, 0x400C, 0x3F, 0x400E, mode, 0x400F, 0x08);
			int[] out = new int[200];
			for (int i = 0; i < out.length; i++) {
				noise.tick(); noise.tick();			// period index 0: 4 CPU cycles
				out[i] = noise.getOutputVol();
			}
			// Mode 1 (short mode) runs a 93-step sequence, so every sample equals the one 93
			// later; in mode 0 the long sequence does not repeat within these 200 samples.
			boolean repeats = true;
			for (int i = 0; i + 93 < out.length; i++)
				repeats &= out[i] == out[i + 93];
			assertEquals(mode != 0, repeats);
		}
	}

	@Test
	public void dmcInterruptFlagAndItsClearing() throws Exception {
		NES nes = nes(new TestROM(0, 1).code(0x40, 0xFF));	// the sample byte at $C040
		// $4012 = $01 places the sample at $C000 + 1 * 64 = $C040, $4013 = $00 gives a length of 0
		// * 16 + 1 = 1 byte, and $4010 = $8F turns on the IRQ at rate index 15.
		write(nes, 0x4011, 64, 0x4012, 0x01, 0x4013, 0x00, 0x4010, 0x8F, 0x4015, 0x10);
		// Mask $90 looks at bit 4, the DMC active bit, and bit 7, the DMC interrupt bit: active,
		// no interrupt yet.
		assertEquals(0x10, nes.mem.read(0x4015) & 0x90);
		cycles(nes, 1);								// the one byte is fetched
		// The sample fetch stalls the CPU for 4 cycles, recorded in stalled.
		assertEquals(4, nes.apu.stalled);
		// The single byte is gone, so bit 4 drops and, with the IRQ enabled, bit 7 rises.
		assertEquals(0x80, nes.mem.read(0x4015) & 0x90);
		assertEquals(0x80, nes.mem.read(0x4015) & 0x90);	// a read leaves it
		assertTrue(nes.cpu.irq_lines[DeltaModulationChannel.IRQ_LINE]);
		// A $4015 write clears the DMC interrupt flag and releases its IRQ line.
		write(nes, 0x4015, 0x00);
		assertEquals(0, nes.mem.read(0x4015) & 0x90);
		assertFalse(nes.cpu.irq_lines[DeltaModulationChannel.IRQ_LINE]);

		// Re-enabling with no bytes left restarts the sample from $C040.
		write(nes, 0x4015, 0x10);
		cycles(nes, 16 * 54);						// the first byte plays, the second is fetched
		assertTrue(nes.apu.deltaChannel.isIRQPending());
		// A $4010 write with bit 7 clear clears a pending DMC interrupt as well.
		write(nes, 0x4010, 0x0F);
		assertFalse(nes.apu.deltaChannel.isIRQPending());
		assertFalse(nes.cpu.irq_lines[DeltaModulationChannel.IRQ_LINE]);

		// Each 1 bit of $FF raises the level by 2: two bytes take it from 64 to 96.
		cycles(nes, 16 * 54);
		assertEquals(96, nes.apu.deltaChannel.getOutputVol());
	}

	@Test
	public void stateRoundTripsThroughSerialize() throws Exception {
		TestROM rom = new TestROM(0, 1);
		// $4013 = $02 below asks for 2 * 16 + 1 = 33 bytes, the length filled here; i * 73 + 17
		// gives mixed bit patterns.
		for (int i = 0; i < 33; i++)
			rom.prg[0x40 + i] = (byte)(i * 73 + 17);	// the DMC sample at $C040
		NES a = nes(rom), b = nes(rom);
		write(a, 0x4011, 0x40, 0x4015, 0x1F, 0x4000, 0x9F, 0x4001, 0xAB, 0x4002, 0x80, 0x4003, 0x0A,
				0x4004, 0x4F, 0x4006, 0x40, 0x4007, 0x09, 0x4008, 0x40, 0x400A, 0x30, 0x400B, 0x08,
				0x400C, 0x07, 0x400E, 0x83, 0x400F, 0x08, 0x4010, 0x4E, 0x4012, 0x01, 0x4013, 0x02);
		// A runs first so that its timers, counters and the DMC sample are partway through when
		// the state is taken.
		cycles(a, 59990);
		byte[] state = save(a.apu);
		// From this point both APUs must give the same output on all five channels at every cycle.
		b.apu.deserialize(new DataInputStream(new ByteArrayInputStream(state)));
		for (int i = 0; i < 120000; i++) {
			a.apu.cycle();
			b.apu.cycle();
			for (int c = 0; c < 5; c++)
				assertEquals(a.apu.channel_map[c].getOutputVol(), b.apu.channel_map[c].getOutputVol());
		}
		// The state must change over these cycles, so the final equality cannot come from both
		// APUs simply standing idle.
		assertFalse(Arrays.equals(state, save(a.apu)));
		assertArrayEquals(save(a.apu), save(b.apu));
	}
}
