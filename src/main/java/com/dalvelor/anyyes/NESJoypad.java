package com.dalvelor.anyyes;

import com.dalvelor.util.compression.RLETapeInt;
import com.dalvelor.util.serialize.ByteSerializer;
import com.dalvelor.util.serialize.IByteSerialize;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A standard joypad: state holds one bit per button, shift is the register the CPU reads one bit
 * at a time.
 */
public abstract class NESJoypad implements IByteSerialize {
    // Bits of the button state, in the order the shift register sends them out
    private static final int BUTTON_A = 0x01;
    private static final int BUTTON_B = 0x02;
    private static final int BUTTON_SELECT = 0x04;
    private static final int BUTTON_START = 0x08;
    private static final int BUTTON_UP = 0x10;
    private static final int BUTTON_DOWN = 0x20;
    private static final int BUTTON_LEFT = 0x40;
    private static final int BUTTON_RIGHT = 0x80;

    final IJoypadPusher pusher;
    final int slot;

    int state;
    int shift;
    boolean strobe;

    // Set when the input changed; the next latch then asks the pusher for the buttons.
    boolean dirty = true;

    /**
     * One entry per latch, filled while recording and read back while playing.
     */
    final RLETapeInt tape = new RLETapeInt();
    boolean recording;
    boolean playing;

    public NESJoypad(IJoypadPusher pusher, int slot) {
        this.pusher = pusher;
        this.slot = slot;
    }

    /**
     * NES.executeTimeSlice calls this once per slice with the slice length in seconds.
     */
    public abstract void update(float delta);

    public int getCurrentState() {
        return state;
    }

    public void setAPressed(boolean pressed) { setButton(BUTTON_A, pressed); }
    public void setBPressed(boolean pressed) { setButton(BUTTON_B, pressed); }
    public void setSelectPressed(boolean pressed) { setButton(BUTTON_SELECT, pressed); }
    public void setStartPressed(boolean pressed) { setButton(BUTTON_START, pressed); }
    public void setUpPressed(boolean pressed) { setButton(BUTTON_UP, pressed); }
    public void setDownPressed(boolean pressed) { setButton(BUTTON_DOWN, pressed); }
    public void setLeftPressed(boolean pressed) { setButton(BUTTON_LEFT, pressed); }
    public void setRightPressed(boolean pressed) { setButton(BUTTON_RIGHT, pressed); }

    private void setButton(int button, boolean pressed) {
        if (pressed) state |= button;
        else state &= ~button;
    }

    /**
     * Writing 1 latches the buttons into the shift register; while the strobe stays high, reads
     * keep returning A.
     */
    public void write_strobe(boolean strobe) {
        this.strobe = strobe;
        if (strobe) latch();
    }

    public int read() {
        // Bit 0 goes out first, so A is read first.
        int bit = shift & 1;
        // After the eighth read only the 1s shifted in at the top come out.
        if (!strobe) shift = (shift >> 1) | 0x80;
        return bit;
    }

    private void latch() {
        // While playing, the tape supplies the buttons and the pusher is not asked.
        if (playing) {
            if (tape.hasNext()) {
                state = tape.getNext();
            } else {
                // The tape ran out: back to the pusher from this latch on.
                playing = false;
                dirty = true;
            }
        }
        if (!playing && dirty && pusher != null) {
            dirty = false;
            pusher.getPushState(this, slot);
        }
        // Whatever the buttons are now is what the next eight reads see.
        shift = getCurrentState();
        // One tape entry per latch
        if (recording) tape.add(shift);
    }

    public void startRecording() {
        // Clears the tape and stops any playback, so the new tape starts empty.
        tape.clear();
        playing = false;
        recording = true;
    }

    public void stopRecording() {
        recording = false;
    }

    public void resetRecording() {
        tape.clear();
    }

    public RLETapeInt getRecording() {
        return tape;
    }

    public void setRecording(int[] rle) {
        // Leaves the recording and playing flags as they are.
        tape.clear();
        tape.setRLE(rle);
    }

    public void playRecording() {
        recording = false;
        tape.startPlaying();
        playing = true;
    }

    /**
     * The tape and its flags are not saved here; NES saves the tape with the recording.
     */
    public void serialize(DataOutputStream stream) throws IOException {
        ByteSerializer.serializeInt(stream, state);
        ByteSerializer.serializeInt(stream, shift);
        ByteSerializer.serializeBoolean(stream, strobe);
    }

    public void deserialize(DataInputStream stream) throws IOException {
        state = ByteSerializer.deserializeInt(stream);
        shift = ByteSerializer.deserializeInt(stream);
        strobe = ByteSerializer.deserializeBoolean(stream);
        // The saved buttons are not the ones held now.
        dirty = true;
    }
}
