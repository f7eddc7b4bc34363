/*
 * Runs small programs built with TestROM on a full NES and checks CPU RAM, PPU memory and
 * cartridge state. The tests cover timing under tiny time slices, joypad reads through $4016,
 * reset turning the NMI off, save states, quick saves, input recording and playback, battery SRAM,
 * load errors, two unofficial opcodes and the break flag pushed by an IRQ. One test also checks
 * that the serializer fills an array across short reads. nes() gives a powered-on machine, and TV
 * and joypads are attached to it afterwards.
 */
package com.dalvelor.anyyes;

import static org.junit.Assert.*;

import com.dalvelor.anyyes.cartridges.NESCartridge;
import com.dalvelor.anyyes.cartridges.NESGameCartridge;
import com.dalvelor.anyyes.joypads.NESController;
import com.dalvelor.anyyes.video.NESTV;
import com.dalvelor.emucore.cpu.mos6502.CPU6502;
import com.dalvelor.util.serialize.ByteSerializer;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.SequenceInputStream;
import java.util.Arrays;
import java.util.zip.ZipInputStream;
import org.junit.Test;

public class NESTest {

    static NES nes(TestROM rom) throws Exception {
        NES nes = new NES(true);
        nes.insertCartridge(new NESGameCartridge(new ByteArrayInputStream(rom.build())));
        nes.powerOn(true);
        return nes;
    }

    /** Strobes joypad 1 and adds its A bit to the 16-bit counter at $00-$01, forever. */
    static TestROM sumOfA() {
        // Code at offset 0 runs from $8000, as its JMP $8000 shows. Each pass adds 1 to the 16-bit
        // counter when A is pressed, and ADC #0 carries into $01.
        return new TestROM(0, 1).code(0,
                0xA9, 0x01, 0x8D, 0x16, 0x40,   // LDA #1, STA $4016
                0xA9, 0x00, 0x8D, 0x16, 0x40,   // LDA #0, STA $4016
                0xAD, 0x16, 0x40, 0x29, 0x01,   // LDA $4016, AND #1
                0x18, 0x65, 0x00, 0x85, 0x00,   // CLC, ADC $00, STA $00
                0xA5, 0x01, 0x69, 0x00, 0x85, 0x01, // LDA $01, ADC #0, STA $01
                0x4C, 0x00, 0x80);              // JMP $8000
    }

    static int counter(NES nes) {
        // The bytes are masked because the memory array holds signed bytes.
        return (nes.mem.memory[0] & 0xFF) | ((nes.mem.memory[1] & 0xFF) << 8);
    }

    static class Pusher implements IJoypadPusher {
        boolean a;
        public void getPushState(NESJoypad joypad, int slot) {
            joypad.setAPressed(a);
        }
    }

    static NES withA(Pusher pusher, boolean a) throws Exception {
        NES nes = nes(sumOfA());
        pusher.a = a;
        nes.attachJoypad(0, new NESController(pusher, 0));
        return nes;
    }

    @Test
    public void programWritesRamAndVramAtTheNTSCFrameRate() throws Exception {
        NES nes = nes(new TestROM(0, 1).code(0,
                0xA9, 0x42, 0x85, 0x10,         // LDA #$42, STA $10
                0xA9, 0x20, 0x8D, 0x06, 0x20,   // LDA #$20, STA $2006
                0xA9, 0x00, 0x8D, 0x06, 0x20,   // LDA #$00, STA $2006
                0xA9, 0x55, 0x8D, 0x07, 0x20,   // LDA #$55, STA $2007
                0x4C, 0x13, 0x80));             // JMP $8013
        final int[] frames = new int[1];
        nes.attachTV(new NESTV() {
            public int[] submitNESFrame(int[] palette_data, boolean dirty) { frames[0]++; return palette_data; }
            public int[] submitNESFrameImpl(int[] palette_data) { return palette_data; }
            public void drawFrame() { }
        });
        // Slices far shorter than one instruction: without the overshoot carried on, each one
        // would run a whole instruction and the machine would run fast.
        for (int i = 0; i < 500000; i++)
            nes.executeTimeSlice(1e-6f);
        assertEquals(0x42, nes.mem.memory[0x10]);
        // The two $2006 writes set the VRAM address to $2000, high byte first, and $2007 then
        // stores $55 there.
        assertEquals(0x55, nes.ppu.read(0x2000));
        // 0.5 s of 1789773 CPU cycles a second, three dots each, 341 x 262 dots a frame
        assertEquals(30, frames[0], 1);
    }

    @Test
    public void pushedButtonsReachTheProgramThroughTheJoypadPort() throws Exception {
        NES nes = nes(new TestROM(0, 1).code(0,
                0xA9, 0x01, 0x8D, 0x16, 0x40,   // LDA #1, STA $4016
                0xA9, 0x00, 0x8D, 0x16, 0x40,   // LDA #0, STA $4016
                0xA2, 0x00,                     // LDX #0
                0xAD, 0x16, 0x40, 0x95, 0x00,   // LDA $4016, STA $00,X
                0xE8, 0xE0, 0x08, 0xD0, 0xF6,   // INX, CPX #8, BNE -10
                0x4C, 0x16, 0x80));             // JMP $8016
        nes.attachJoypad(0, new NESController(new IJoypadPusher() {
            public void getPushState(NESJoypad joypad, int slot) {
                joypad.setBPressed(true);
                joypad.setStartPressed(true);
                joypad.setRightPressed(true);
            }
        }, 0));
        nes.executeTimeSlice(0.001f);
        // Reads come in the order A, B, Select, Start, Up, Down, Left, Right, so the pressed B,
        // Start and Right land at $01, $03 and $07.
        assertArrayEquals(new byte[] { 0, 1, 0, 1, 0, 0, 0, 1 }, Arrays.copyOf(nes.mem.memory, 8));
    }

    @Test
    public void resetTurnsTheNMIOff() throws Exception {
        // Enables the NMI once (the flag at $10 survives the reset); the NMI counts at $11.
        NES nes = nes(new TestROM(0, 1).setVector(0xFFFA, 0x8010).code(0,
                0xA5, 0x10, 0xD0, 0x07,         // LDA $10, BNE +7
                0xE6, 0x10,                     // INC $10
                0xA9, 0x80, 0x8D, 0x00, 0x20,   // LDA #$80, STA $2000
                0x4C, 0x0B, 0x80,               // JMP $800B
                0, 0,
                0xE6, 0x11, 0x40));             // $8010: INC $11, RTI
        // 0.05 s is about three frames, so a few vblank NMIs run.
        nes.executeTimeSlice(0.05f);
        int nmis = nes.mem.memory[0x11];
        assertTrue(nmis > 0);
        // If the reset left the NMI enabled, the count at $11 would keep rising.
        nes.reset();
        nes.executeTimeSlice(0.05f);
        assertEquals(nmis, nes.mem.memory[0x11]);
    }

    @Test
    public void loadStateRestoresTheMachine() throws Exception {
        Pusher pusher = new Pusher();
        NES nes = withA(pusher, true);
        nes.executeTimeSlice(0.01f);
        // false leaves any recording out of the state.
        byte[] state = nes.saveState(false);
        int count = counter(nes), pc = nes.cpu.pc, dot = nes.ppu.dot, scanline = nes.ppu.scanline;
        nes.executeTimeSlice(0.01f);
        // A is held down, so the counter moves after the save.
        assertNotEquals(count, counter(nes));
        nes.loadState(state, false);
        assertEquals(count, counter(nes));
        assertEquals(pc, nes.cpu.pc);
        assertEquals(dot, nes.ppu.dot);
        assertEquals(scanline, nes.ppu.scanline);
    }

    @Test
    public void quickLoadReturnsToTheQuickSave() throws Exception {
        NES nes = withA(new Pusher(), true);
        // No quick save exists yet, so the load fails.
        assertFalse(nes.quickLoad());
        nes.executeTimeSlice(0.01f);
        nes.quickSave();
        int count = counter(nes);
        nes.executeTimeSlice(0.01f);
        assertTrue(nes.quickLoad());
        assertEquals(count, counter(nes));
    }

    @Test
    public void recordingPlaysBackToTheSameResult() throws Exception {
        Pusher pusher = new Pusher();
        NES nes = withA(pusher, false);
        nes.executeTimeSlice(0.01f);
        assertTrue(nes.startRecording());
        // A second start fails while a recording is already running.
        assertFalse(nes.startRecording());
        for (int i = 0; i < 20; i++) {
            pusher.a = i % 3 == 0;
            // Marking the joypads dirty makes the program's next strobe ask the pusher for the new
            // A.
            nes.setJoypadsDirty();
            nes.executeTimeSlice(0.002f);
        }
        byte[] recording = nes.stopRecording(false);
        assertFalse(nes.isRecording());
        int count = counter(nes);
        assertTrue(count > 0);

        // Playback starts from the recorded start and ignores the pusher until the tape ends.
        pusher.a = false;
        nes.setJoypadsDirty();
        nes.playRecording(recording);
        assertTrue(nes.isPlayingRecording());
        assertFalse(nes.startRecording());
        // Playback restores the recorded starting state, and the counter was 0 then because A was
        // up before recording began.
        assertEquals(0, counter(nes));
        for (int i = 0; i < 1000 && nes.isPlayingRecording(); i++)
            nes.executeTimeSlice(0.002f);
        assertFalse(nes.isPlayingRecording());
        // Once the tape has ended by itself there is nothing left to stop.
        assertFalse(nes.stopPlayingRecording());
        assertEquals(count, counter(nes));
    }

    @Test
    public void aRecordingNeverStartedSavesNothing() throws Exception {
        assertNull(new NESRecording(nes(sumOfA())).saveRecording());
    }

    @Test
    public void stateCarriesTheRecordingOnlyWithTheFlag() throws Exception {
        NES nes = withA(new Pusher(), true);
        // Taken before recording starts, so loading it with the flag ends the recording.
        byte[] before = nes.saveState(true);
        nes.startRecording();
        nes.executeTimeSlice(0.01f);
        byte[] with = nes.saveState(true);
        byte[] without = nes.saveState(false);
        int[] tape = nes.joypads[0].getRecording().getRLEArray();
        nes.executeTimeSlice(0.01f);

        nes.loadState(before, true);
        assertFalse(nes.isRecording());
        nes.loadState(with, true);
        assertTrue(nes.isRecording());
        assertArrayEquals(tape, nes.joypads[0].getRecording().getRLEArray());
        // Without the flag the recording status is left as it was, so recording goes on.
        nes.loadState(without, false);
        assertTrue(nes.isRecording());
        assertNotNull(nes.stopRecording(false));
        // A second stop has no recording left to return.
        assertNull(nes.stopRecording(false));
    }

    @Test
    public void batterySRAMIsDirtyAfterAWriteAndLoadsBack() throws Exception {
        TestROM rom = new TestROM(2, 2).code(0,
                0xA9, 0x5A, 0x8D, 0x00, 0x60,   // LDA #$5A, STA $6000
                0x4C, 0x05, 0x80);              // JMP $8005
        // Bit 1 of iNES flags 6 marks a battery-backed cartridge.
        rom.flags6 = 2;
        NES nes = nes(rom);
        NESCartridge cart = nes.mem.cartridge;
        assertTrue(cart.battery);
        assertFalse(cart.isSRAMDirty());
        nes.executeTimeSlice(0.001f);
        assertTrue(cart.isSRAMDirty());
        // The dirty flag is reported once and then cleared.
        assertFalse(cart.isSRAMDirty());
        byte[] sram = cart.getSRAM();
        // That is 8 KB, the SRAM window $6000-$7FFF.
        assertEquals(0x2000, sram.length);

        // The second stream preloads the SRAM, so the earlier write reads back.
        NESGameCartridge reloaded = new NESGameCartridge(new ByteArrayInputStream(rom.build()),
                new ByteArrayInputStream(sram));
        assertEquals(0x5A, reloaded.read(0x6000));
    }

    @Test
    public void unsupportedMapperAndZipWithoutNesFailWithAMessage() throws Exception {
        try {
            new NESGameCartridge(new ByteArrayInputStream(new TestROM(99, 1).build()));
            fail();
        } catch (RuntimeException e) {
            assertEquals("Unsupported mapper: 99", e.getMessage());
        }
        // A zip with no .nes entry fails with a message naming .nes.
        byte[] zip = TestROM.zip("readme.txt", "hello".getBytes());
        try {
            new NESGameCartridge(new ZipInputStream(new ByteArrayInputStream(zip)));
            fail();
        } catch (IOException e) {
            assertTrue(e.getMessage().contains(".nes"));
        }
    }

    @Test
    public void dcpAndSbxCompareAndSetTheFlags() throws Exception {
        NES nes = nes(new TestROM(0, 1).code(0,
                0xA9, 0x05, 0x85, 0x10,         // LDA #5, STA $10
                0xA9, 0x04, 0xC7, 0x10,         // LDA #4, DCP $10
                0x08, 0x68, 0x85, 0x11,         // PHP, PLA, STA $11
                0x84, 0x12,                     // STY $12
                0xA9, 0x0F, 0xA2, 0xF3, 0x18,   // LDA #$0F, LDX #$F3, CLC
                0xCB, 0x03,                     // SBX #3
                0x08, 0x68, 0x85, 0x13,         // PHP, PLA, STA $13
                0x86, 0x14,                     // STX $14
                0x4C, 0x1B, 0x80));             // JMP $801B
        nes.executeTimeSlice(0.001f);
        byte[] m = nes.mem.memory;
        // DCP decrements $10 from 5 to 4, then compares A (4) with it.
        assertEquals(4, m[0x10]);
        // N clear, Z and C set: 4 - 4 and (#$0F & #$F3) - 3 are both zero with no borrow
        assertEquals(0x03, m[0x11] & 0x83);
        assertEquals(0, m[0x12]);
        // SBX sets X to (A & X) - imm, that is $03 - 3 = 0. The CLC before it shows that the carry
        // coming in plays no part.
        assertEquals(0x03, m[0x13] & 0x83);
        assertEquals(0, m[0x14]);
    }

    @Test
    public void irqAfterAnRtiFromBrkPushesNoBreakFlag() throws Exception {
        // BRK skips the byte after it, so RTI returns to the CLI at $8002, and the frame IRQ can
        // then fire.
        TestROM rom = new TestROM(0, 1).code(0,
                0x00, 0xEA, 0x58,               // BRK, (pad), CLI
                0x4C, 0x03, 0x80);              // JMP $8003
        // handler: the pushed status goes to $00,X; reading $4015 ends the frame IRQ
        rom.code(0x10, 0x68, 0x48, 0x95, 0x00, 0xE8, 0xAD, 0x15, 0x40, 0x40);
        rom.setVector(0xFFFE, 0x8010);
        NES nes = nes(rom);
        nes.executeTimeSlice(0.02f);
        // The first entry comes from BRK and has the break flag, while the second comes from the
        // IRQ and has only the unused bit.
        assertEquals(CPU6502.FLAG_BREAK, nes.mem.memory[0] & CPU6502.FLAG_BREAK);
        assertEquals(CPU6502.FLAG_UNUSED, nes.mem.memory[1] & (CPU6502.FLAG_UNUSED | CPU6502.FLAG_BREAK));
    }

    @Test
    public void byteArrayIsReadWholeFromShortReads() throws Exception {
        // The first read from the SequenceInputStream returns only two bytes, so the array is
        // filled only if deserializeByteArray keeps reading.
        DataInputStream in = new DataInputStream(new SequenceInputStream(
                new ByteArrayInputStream(new byte[] { 1, 2 }), new ByteArrayInputStream(new byte[] { 3, 4, 5 })));
        byte[] b = new byte[4];
        ByteSerializer.deserializeByteArray(in, b);
        assertArrayEquals(new byte[] { 1, 2, 3, 4 }, b);
        assertEquals(5, in.readByte());
    }
}
