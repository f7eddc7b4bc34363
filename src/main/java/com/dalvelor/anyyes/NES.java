/*
 * Drives an emulated NES from one object that owns the CPU, memory, PPU, APU, the two joypad slots
 * and the inserted cartridge. executeTimeSlice runs the CPU for a span of seconds, and every CPU
 * cycle in turn steps the PPU three dots, the APU one cycle and, when the mapper asks for it, the
 * mapper. Nothing runs until powerOn(true) has been called and a cartridge is inserted. Save
 * states serialize the parts in one fixed order and deflate-compress the result. Recordings keep a
 * start state in NESRecording and one input tape per joypad, and they can travel inside quick
 * saves.
 */
package com.dalvelor.anyyes;

import com.dalvelor.anyyes.audio.NESAPU;
import com.dalvelor.anyyes.cartridges.NESCartridge;
import com.dalvelor.anyyes.joypads.NESNullJoypad;
import com.dalvelor.anyyes.video.NESPPU;
import com.dalvelor.anyyes.video.NESTV;
import com.dalvelor.emucore.cpu.exceptions.OpcodeNotFoundException;
import com.dalvelor.emucore.cpu.mos6502.CPU6502;
import com.dalvelor.util.serialize.ByteSerializer;
import com.dalvelor.util.serialize.IByteSerialize;
import com.dalvelor.util.serialize.StreamUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

public class NES {
    // IRQ lines: 0 APU frame counter, 1 mapper, 2 APU delta modulation channel
    private static final int IRQ_LINES = 3;
    /**
     * 21477272 / 12 comes to about 1789772.67 CPU cycles per second, and the constructor hands
     * this rate to the CPU.
     */
    private static final float CLOCK_SPEED = 21477272f / 12f;

    public final CPU6502 cpu;
    public final NESMemory mem;
    public final NESPPU ppu;
    public final NESAPU apu;
    /**
     * Always two slots, 0 and 1. attachJoypad replaces an entry by index, so any other slot number
     * throws ArrayIndexOutOfBoundsException.
     */
    public final NESJoypad[] joypads;
    /**
     * Stays null until attachTV is called; hasTV reports whether one is set.
     */
    public NESTV tv;
    /**
     * Stays null until attachSpeaker is called; hasSpeaker reports whether one is set.
     */
    public INESSpeaker speaker;

    private boolean powered;
    // Time the CPU ran past the end of the last slice
    private float overshoot;

    /**
     * Non-null only while a recording is in progress; isRecording, startRecording and the
     * recording part of save states all test it.
     */
    private NESRecording recording;
    /**
     * Stays null until the first quickSave, and quickLoad returns false until then.
     */
    private byte[] quick_state;

    /**
     * mem must exist before the CPU because NESCPU's constructor passes it to CPU6502. The PPU and
     * APU are built afterwards, and tk only uses them once the CPU actually runs. The async flag
     * goes to the APU alone.
     */
    public NES(boolean async) {
        mem = new NESMemory(this);
        cpu = new NESCPU();
        cpu.setClockSpeed(CLOCK_SPEED);
        ppu = new NESPPU(this);
        apu = new NESAPU(this, async);
        joypads = new NESJoypad[] { new NESNullJoypad(), new NESNullJoypad() };
    }

    /**
     * One tk() is one CPU cycle: the PPU runs three dots and the APU one cycle in it.
     */
    private class NESCPU extends CPU6502 {
        NESCPU() {
            super(mem, IRQ_LINES, false, true);
        }

        @Override
        protected void tk() {
            // The CPU's own cycle runs first, then the devices catch up. Each CPU cycle therefore
            // costs three PPU dots, one APU cycle and at most one mapper tick.
            super.tk();
            ppu.cycle();
            ppu.cycle();
            ppu.cycle();
            apu.cycle();
            // The mapper is looked up on every cycle, so the cycle always uses the mapper of the
            // cartridge inserted now.
            NESMapper mapper = mem.cartridge.getMapper();
            if (mapper.cpu_tick) mapper.CPUTick();
        }
    }

    public void executeTimeSlice(float seconds) throws OpcodeNotFoundException {
        // A powered-off console or an empty slot skips the whole slice, including the joypad
        // updates.
        if (!powered || !hasCartridge()) return;
        // Joypads advance by the full slice length before the CPU runs, so each latch made during
        // the slice sees input that is already updated.
        for (int i = 0; i < joypads.length; i++)
            joypads[i].update(seconds);
        // A slice shorter than the last overshoot runs nothing and leaves the rest for the next one.
        overshoot = cpu.executeTimeSlice(seconds - overshoot);
    }

    /**
     * mem.insertCartridge runs first, then the cartridge and its mapper get their links back to
     * this NES and the PPU. This does not reset or power on the console.
     */
    public void insertCartridge(NESCartridge cartridge) {
        mem.insertCartridge(cartridge);
        cartridge.nes = this;
        NESMapper mapper = cartridge.getMapper();
        mapper.ppu = ppu;
        ppu.changeMapper(mapper);
    }

    public boolean hasCartridge() {
        return mem.cartridge != null;
    }

    /**
     * powerOn(false) only clears the flag, and all emulated state stays in place. powerOn(true)
     * zeroes NESMemory's array, the CPU registers and the APU registers, then runs reset().
     */
    public void powerOn(boolean on) {
        powered = on;
        if (!on) return;
        Arrays.fill(mem.memory, (byte) 0);
        cpu.a = cpu.x = cpu.y = 0;
        cpu.s = 0;
        cpu.p = CPU6502.FLAG_UNUSED;
        // All APU registers start at zero, the frame counter in four-step mode.
        for (int address = 0x4000; address <= 0x4013; address++)
            apu.write(address, 0);
        apu.write(0x4017, 0);
        reset();
    }

    public boolean isPowered() {
        return powered;
    }

    /**
     * Soft reset: the RAM and the mapper keep their contents.
     */
    public void reset() {
        ppu.reset();
        // Writing 0 to $4015 disables every channel. In the channels' setEnabled this zeroes the
        // length counters and the DMC's remaining bytes, and it clears the DMC interrupt.
        apu.write(0x4015, 0);
        // Reading the status clears the frame interrupt.
        apu.read(0x4015);
        cpu.clearIRQ();
        cpu.setNMI(false);
        // Any overshoot is dropped so that the next slice runs its full length from the reset.
        overshoot = 0;
        // The reset interrupt comes last, after the PPU, APU and interrupt lines have been
        // quieted.
        cpu.interrupt(CPU6502.INT_RESET);
    }

    /**
     * onAttach is called after the field is set, and detachTV calls onDetach before clearing it.
     */
    public void attachTV(NESTV tv) {
        this.tv = tv;
        tv.onAttach();
    }

    public void detachTV() {
        tv.onDetach();
        tv = null;
    }

    public boolean hasTV() {
        return tv != null;
    }

    public void attachSpeaker(INESSpeaker speaker) {
        this.speaker = speaker;
        // The speaker is given the APU's buffer size so that the buffers passed through playAudio
        // match on both sides.
        speaker.init(NESAPU.BUFFER_SIZE);
    }

    public boolean hasSpeaker() {
        return speaker != null;
    }

    public void attachJoypad(int slot, NESJoypad joypad) {
        joypads[slot] = joypad;
    }

    /**
     * Every joypad asks its pusher for the buttons again at its next latch.
     */
    public void setJoypadsDirty() {
        for (int i = 0; i < joypads.length; i++)
            joypads[i].dirty = true;
    }

    // Save states ------------------------------------------------------------------------------

    /**
     * The parts in a fixed order; with_recording adds the recording in progress, if any.
     */
    private ByteSerializer getSerializer(boolean with_recording) {
        // serialize and deserialize walk the targets in this same order, so the order is the save
        // format. Adding, removing or reordering targets makes older states unreadable.
        ByteSerializer serializer = new ByteSerializer();
        serializer.addTarget(cpu);
        serializer.addTarget(mem);
        serializer.addTarget(ppu);
        serializer.addTarget(apu);
        serializer.addTarget(mem.cartridge);
        for (int i = 0; i < joypads.length; i++)
            serializer.addTarget(joypads[i]);
        // The recording part is read only when with_recording is true, so a state must be loaded
        // with the same flag it was saved with.
        if (with_recording)
            serializer.addTarget(recording_target);
        return serializer;
    }

    /**
     * Returns the deflate-compressed state. On an IOException the exception is printed and the
     * bytes collected so far are still returned.
     */
    public byte[] saveState(boolean with_recording) {
        ByteArrayOutputStream bstream = new ByteArrayOutputStream();
        try {
            getSerializer(with_recording).serialize(new DeflaterOutputStream(bstream));
        } catch (IOException e) {
            System.out.println(e);
        }
        return bstream.toByteArray();
    }

    /**
     * The whole state is inflated into memory before any part is read. An IOException is printed,
     * and the parts read before it keep their new values.
     */
    public void loadState(byte[] state, boolean with_recording) {
        try {
            // Inflated fully first, then read from the bytes.
            InflaterInputStream zstream = new InflaterInputStream(new ByteArrayInputStream(state));
            ByteArrayInputStream bstream = new ByteArrayInputStream(StreamUtil.inflate(zstream));
            zstream.close();
            getSerializer(with_recording).deserialize(bstream);
        } catch (IOException e) {
            System.out.println(e);
        }
    }

    /**
     * Quick saves always include the recording, so quickLoad can resume or end a recording in step
     * with the rest of the state.
     */
    public void quickSave() {
        quick_state = saveState(true);
    }

    public boolean quickLoad() {
        if (quick_state == null) return false;
        loadState(quick_state, true);
        return true;
    }

    /**
     * Loading a state saved while recording continues that recording from the saved tapes; loading
     * one saved without it ends the recording in progress.
     */
    private final IByteSerialize recording_target = new IByteSerialize() {
        // Layout: a present flag, then the start state's length and bytes, then, for each joypad
        // in slot order, the tape's RLE int count and ints.
        public void serialize(DataOutputStream stream) throws IOException {
            ByteSerializer.serializeBoolean(stream, recording != null);
            if (recording == null) return;
            ByteSerializer.serializeInt(stream, recording.saveState.length);
            ByteSerializer.serializeByteArray(stream, recording.saveState);
            for (int i = 0; i < joypads.length; i++) {
                int[] data = joypads[i].getRecording().getRLEArray();
                ByteSerializer.serializeInt(stream, data.length);
                ByteSerializer.serializeIntArray(stream, data);
            }
        }

        public void deserialize(DataInputStream stream) throws IOException {
            // Any recording in progress is cleared first, so a state without a recording leaves
            // none running.
            if (recording != null) {
                recording.clearRecording();
                recording = null;
            }
            if (!ByteSerializer.deserializeBoolean(stream)) return;
            byte[] start_state = new byte[ByteSerializer.deserializeInt(stream)];
            ByteSerializer.deserializeByteArray(stream, start_state);
            for (int i = 0; i < joypads.length; i++) {
                int[] data = new int[ByteSerializer.deserializeInt(stream)];
                ByteSerializer.deserializeIntArray(stream, data);
                // startRecording clears the tape and turns recording on, then setRecording loads
                // the saved RLE. New latches therefore append after the saved input.
                joypads[i].startRecording();
                joypads[i].setRecording(data);
            }
            recording = new NESRecording(NES.this, start_state);
        }
    };

    // Recordings -------------------------------------------------------------------------------

    public boolean startRecording() {
        // Refused while powered off, while already recording, or while any joypad is playing back.
        if (!powered || recording != null || isPlayingRecording()) return false;
        NESRecording rec = new NESRecording(this);
        rec.startRecording();
        recording = rec;
        return true;
    }

    public boolean isRecording() {
        return recording != null;
    }

    /**
     * Returns the recording file's bytes, or null when cancelled, not recording or the saving failed.
     */
    public byte[] stopRecording(boolean cancel) {
        if (recording == null) return null;
        recording.stopRecording();
        // saveRecording runs before clearRecording. With cancel the bytes are skipped, but the
        // recording is still stopped and cleared.
        byte[] data = cancel ? null : recording.saveRecording();
        recording.clearRecording();
        recording = null;
        return data;
    }

    public boolean playRecording(byte[] data) {
        // Playback does not touch the recording field; its result is whatever
        // NESRecording.playRecording returns for the given bytes.
        return new NESRecording(this).playRecording(data);
    }

    public boolean isPlayingRecording() {
        for (int i = 0; i < joypads.length; i++)
            if (joypads[i].playing) return true;
        return false;
    }

    public boolean stopPlayingRecording() {
        boolean was_playing = false;
        // Each joypad that was playing is marked dirty, so its next latch takes live buttons from
        // the pusher instead of the tape.
        for (int i = 0; i < joypads.length; i++) {
            if (joypads[i].playing) {
                joypads[i].playing = false;
                joypads[i].dirty = true;
                was_playing = true;
            }
        }
        return was_playing;
    }
}
