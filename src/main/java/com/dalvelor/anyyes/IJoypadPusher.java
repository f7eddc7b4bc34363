package com.dalvelor.anyyes;

/**
 * Sets the pressed buttons of a joypad when the joypad asks for them.
 */
public interface IJoypadPusher {
    /**
     * Called from a latch while the joypad is dirty and not playing a tape.
     */
    public void getPushState(NESJoypad joypad, int slot);
}
