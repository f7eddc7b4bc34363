/*
 * Emulates the sound unit as a memory-mapped device: register writes reach five channels, and
 * cycle(), called once per CPU cycle, clocks them, runs the frame sequencer that drives their
 * quarter- and half-frame updates and the frame interrupt, and every 40th call mixes their outputs
 * through two tables into a buffer handed to the speaker.
 */
package com.dalvelor.anyyes.audio;

import com.dalvelor.anyyes.NES;
import com.dalvelor.emucore.IMemRW;
import com.dalvelor.util.serialize.ByteSerializer;
import com.dalvelor.util.serialize.IByteSerialize;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class NESAPU implements IMemRW, IByteSerialize {
	public static final int BUFFER_SIZE = 512;
	
	public final NES nes;
	final SquareWaveChannel pulseChannel1;
	final SquareWaveChannel pulseChannel2;
	final TriangleWaveChannel triangleChannel;
	final NoiseWaveChannel noiseChannel;
	final DeltaModulationChannel deltaChannel;
	final IAPUChannel[] channel_map;

	private float[] sound_buffer;
	int buffer_count;

	boolean odd_cycle;
	int cpu_cycle;
	int apu_cycle;
	int frame;
	boolean four_step;
	boolean irq_block;
	boolean irq;

	/**
	 * While positive, cycle() only counts it down, ticking nothing.
	 */
	public int stalled;

	final float[] square_table;
	final float[] tnd_table;

	public NESAPU(NES nes, boolean async) {
		this.nes = nes;

		this.pulseChannel1 = new SquareWaveChannel();
		this.pulseChannel2 = new SquareWaveChannel();
		this.triangleChannel = new TriangleWaveChannel();
		this.noiseChannel = new NoiseWaveChannel();
		this.deltaChannel = new DeltaModulationChannel(nes);

		channel_map = new IAPUChannel[] {
				pulseChannel1,
				pulseChannel2,
				triangleChannel,
				noiseChannel,
				deltaChannel
		};
		sound_buffer = new float[BUFFER_SIZE];

		square_table = new float[31];
		tnd_table = new float[203];

		generateLookupTables();
	}

	@Override
	public int read(int address) {
		int outval = 0;
		// Bits 0 to 4 are the channels' length flags in channel_map order, bit 6 the frame
		// interrupt, bit 7 the delta channel's interrupt.
		outval  = pulseChannel1.isLengthPositive() ? 1 : 0;
		outval |= (pulseChannel2.isLengthPositive() ? 1 : 0) << 1;
		outval |= (triangleChannel.isLengthPositive()?1 : 0) << 2;
		outval |= (noiseChannel.isLengthPositive() ? 1 : 0) << 3;
		outval |= (deltaChannel.isLengthPositive() ? 1 : 0) << 4;
		outval |= (irq ? 1 : 0) << 6;
		outval |= (deltaChannel.isIRQPending()?1 : 0) << 7;

		irq = false;
		nes.cpu.setIRQ(0,false);

		return outval;
	}

	@Override
	public void write(int address, int value) {
		// For example 0x4004 >> 2 is 0x1001, masked to 1, the second pulse channel; 0x4010 gives
		// 4, the delta channel.
		if(address < 0x4015) {
			// each channel owns four consecutive registers
			channel_map[(address >> 2) & 0xF].write(address, value);
		}
		else if (address == 0x4015) {
			// Bit 0 enables the first pulse channel, up to bit 4 for the delta channel.
			for (int i = 0; i < 5; i++) {
				channel_map[i].setEnabled((value & 1) == 1);
				value >>= 1;
			}
		}
		else if (address == 0x4017) {
			irq_block = (value & 0x40) != 0;
			four_step = (value & 0x80) == 0;

			frame = 0; apu_cycle = 0;

			// Five-step mode clocks both updates at once rather than waiting for the first step.
			if(!four_step) {
				quarterTick();
				halfTick();
			}
			if(irq_block) {
				irq = false;
				nes.cpu.setIRQ(0,false);
			}
		}
	}

	public void cycle(){

		if(stalled > 0) {
			stalled--;
			return;
		}

		odd_cycle = !odd_cycle;
		cpu_cycle++;

		//Put all non-cpu clock speed stuff here.
		if (odd_cycle) {
			apu_cycle++;

			pulseChannel1.tick();
			pulseChannel2.tick();
			noiseChannel.tick();
		}

		//and once with the cpu.
		triangleChannel.tick();
		deltaChannel.tick();

		// After a four-step sequence wraps, cpu_cycle restarts at 0, so this asserts the interrupt
		// on the next two cycles unless blocked.
		if(four_step && (cpu_cycle == 1 || cpu_cycle == 2) && !irq_block) {
			nes.cpu.setIRQ(0, true);
		}

		// Five-step sequences do not reset cpu_cycle, so the step fires at each multiple.
		if(cpu_cycle % 7457 == 0)
			frameStep();
		
		handleOutputBuffer();
	}
	private void handleOutputBuffer() {
		// Flush first: after 512 samples of 40 cycles, 20480 cycles, the count restarts and the
		// array the speaker returns is filled next.
		if (buffer_count / 40 >= sound_buffer.length) {
			buffer_count = 0;
			
			if(nes.hasSpeaker()) {
				sound_buffer = nes.speaker.playAudio(sound_buffer);
			}
		}
		if (buffer_count % 40 == 0) {
			// Table sizes bound the inputs: pulse outputs must sum to at most 30, the weighted
			// triangle, noise and delta sum to at most 202.
			float square_out = square_table[pulseChannel1.getOutputVol() + pulseChannel2.getOutputVol()];
			float tnd_out = tnd_table[3* triangleChannel.getOutputVol() + 2 * noiseChannel.getOutputVol() + deltaChannel.getOutputVol()];
			sound_buffer[buffer_count / 40]= square_out + tnd_out * .75f;
		}	
		buffer_count ++;	
	}

	private void frameStep() {
		frame ++;

		// Frames 2 and 4 also clock the half update; frame 4 raises the interrupt and resets the
		// counters.
		if (four_step) {
			if(frame % 2 == 0)
				halfTick();
			quarterTick();

			if(frame == 4) {
				if (!irq_block) {
					irq = true;
					nes.cpu.setIRQ(0,true);
				}
				frame = 0;cpu_cycle = 0;apu_cycle = 0;
			}
		}
		else {
			// Frame 4 clocks nothing; frame 5 wraps without resetting cpu_cycle.
			switch(frame) {
			case 1: quarterTick();	break;
			case 2:	quarterTick();	halfTick(); break;
			case 3: quarterTick(); break;
			case 5:	quarterTick();  halfTick(); frame = 0; apu_cycle = 0; break;
			default: break;
			}
		}
	}

	private void quarterTick() {
		pulseChannel1.quarterFrameTick();
		pulseChannel2.quarterFrameTick();
		triangleChannel.quarterFrameTick();
		noiseChannel.quarterFrameTick();
	}

	private void halfTick() {
		pulseChannel1.halfFrameTick();
		pulseChannel2.halfFrameTick();
		triangleChannel.halfFrameTick();
		noiseChannel.halfFrameTick();
	}

	public static final int[] LENGTH_LOOKUP =  {10,254, 20,  2, 40,  4, 80,  6, 160,  8, 60, 10, 14, 12, 26, 14,
		12, 16, 24, 18, 48, 20, 96, 22, 192, 24, 72, 26, 16, 28, 32, 30};

	private void generateLookupTables() {
		// Entry 0 stays 0, avoiding a division by zero; 8128 / i is integer division, so entry 1
		// is 95.52 / 8228.
		for (int i = 1; i < 31; i++) {
			square_table[i] = (float) (95.52 / (8128 / i + 100));
		}

		for (int i = 1; i < 203; i++) {
			tnd_table[i] = (float) (163.67 / (24329 / i + 100));
		}
	}

	/**
	 * Order must match deserialize; the sample buffer is not saved, and deserialize restarts
	 * filling it at slot 0.
	 */
	public void serialize(DataOutputStream stream) throws IOException {
		ByteSerializer.serializeInt(stream, stalled);
		ByteSerializer.serializeBoolean(stream, odd_cycle);
		ByteSerializer.serializeInt(stream, cpu_cycle);
		ByteSerializer.serializeInt(stream, apu_cycle);
		ByteSerializer.serializeInt(stream, frame);
		ByteSerializer.serializeBoolean(stream, four_step);
		ByteSerializer.serializeBoolean(stream, irq_block);
		ByteSerializer.serializeBoolean(stream, irq);
		pulseChannel1.serialize(stream);
		pulseChannel2.serialize(stream);
		triangleChannel.serialize(stream);
		noiseChannel.serialize(stream);
		deltaChannel.serialize(stream);

	}

	public void deserialize(DataInputStream stream) throws IOException {
		stalled = ByteSerializer.deserializeInt(stream);
		odd_cycle = ByteSerializer.deserializeBoolean(stream);
		cpu_cycle = ByteSerializer.deserializeInt(stream);
		apu_cycle = ByteSerializer.deserializeInt(stream);
		frame = ByteSerializer.deserializeInt(stream);
		four_step = ByteSerializer.deserializeBoolean(stream);
		irq_block = ByteSerializer.deserializeBoolean(stream);
		irq = ByteSerializer.deserializeBoolean(stream);
		pulseChannel1.deserialize(stream);
		pulseChannel2.deserialize(stream);
		triangleChannel.deserialize(stream);
		noiseChannel.deserialize(stream);
		deltaChannel.deserialize(stream);
		
		buffer_count = 0;
	}	
}
