/*
 * Tests NESController's latch and shift register. Strobing high then low asks the pusher for a new
 * state only when the joypad is dirty, and each read shifts out one button. The second test
 * records latches onto a run-length tape, then plays the tape on another joypad until it runs out,
 * after which the pusher is asked again.
 */
package com.dalvelor.anyyes;

import static org.junit.Assert.*;

import com.dalvelor.anyyes.joypads.NESController;
import org.junit.Test;

public class NESJoypadTest {

    /**
     * Drives A, Select, Up and Left all from a, so when a is set every other bit of the latched
     * state is 1. It also counts how often it is asked.
     */
    static class Pusher implements IJoypadPusher {
        int asked;
        boolean a, b;
        public void getPushState(NESJoypad joypad, int slot) {
            asked++;
            joypad.setAPressed(a);
            joypad.setBPressed(b);
            joypad.setSelectPressed(a);
            joypad.setUpPressed(a);
            joypad.setLeftPressed(a);
        }
    }

    /**
     * A strobe going high then low latches the state, and the latched byte is returned.
     */
    static int latch(NESJoypad joypad) {
        joypad.write_strobe(true);
        joypad.write_strobe(false);
        return joypad.getCurrentState();
    }

    @Test
    public void strobeLatchesOnlyWhenDirtyAndReadsShiftInStandardOrder() throws Exception {
        Pusher pusher = new Pusher();
        pusher.a = true;
        NES nes = new NES(true);
        NESJoypad joypad = new NESController(pusher, 0);
        nes.attachJoypad(0, joypad);
        joypad.write_strobe(true);
        // While the strobe is high every read gives A.
        assertEquals(1, joypad.read());
        assertEquals(1, joypad.read());
        joypad.write_strobe(false);
        // A, B, Select, Start, Up, Down, Left, Right, then 1s
        int[] bits = { 1, 0, 1, 0, 1, 0, 1, 0, 1, 1 };
        for (int i = 0; i < bits.length; i++)
            assertEquals("read " + i, bits[i], joypad.read());

        pusher.a = false;
        // Nothing marked the joypad dirty since the last latch, so the pusher is not asked and A
        // still reads 1.
        latch(joypad);
        assertEquals(1, pusher.asked);
        assertEquals(1, joypad.read());
        nes.setJoypadsDirty();
        latch(joypad);
        assertEquals(2, pusher.asked);
        assertEquals(0, joypad.read());
    }

    @Test
    public void tapeFeedsTheLatchesUntilItEndsThenThePusherAgain() throws Exception {
        Pusher pusher = new Pusher();
        NESJoypad recorder = new NESController(pusher, 0);
        recorder.startRecording();
        pusher.a = true;
        latch(recorder);
        pusher.a = false;
        pusher.b = true;
        // Set directly because the recorder is attached to no machine that could mark it dirty.
        recorder.dirty = true;
        latch(recorder);
        latch(recorder);
        recorder.stopRecording();
        latch(recorder);
        int[] tape = recorder.getRecording().getRLEArray();
        // The tape holds count/value pairs: one latch of 0x55 (A, Select, Up and Left at bits 0,
        // 2, 4 and 6), then two latches of 0x02 (B at bit 1). The latch after stopRecording adds
        // nothing.
        assertArrayEquals(new int[] { 1, 0x55, 2, 0x02 }, tape);

        NES nes = new NES(true);
        Pusher other = new Pusher();
        NESJoypad player = new NESController(other, 0);
        nes.attachJoypad(0, player);
        player.setRecording(tape);
        player.playRecording();
        assertTrue(nes.isPlayingRecording());
        assertEquals(0x55, latch(player));
        assertEquals(0x02, latch(player));
        assertEquals(0x02, latch(player));
        // While the tape plays, the pusher is never asked.
        assertEquals(0, other.asked);
        assertTrue(nes.isPlayingRecording());
        // The tape is out: this latch asks the pusher.
        assertEquals(0, latch(player));
        assertEquals(1, other.asked);
        assertFalse(nes.isPlayingRecording());
    }
}
