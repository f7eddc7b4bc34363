package com.dalvelor.anyyes;

public interface INESSpeaker {
    /**
     * Called from NES.attachSpeaker with NESAPU.BUFFER_SIZE.
     */
    public void init(int buffer_size);

    /**
     * Takes a filled buffer and returns the buffer to fill next.
     */
    public float[] playAudio(float[] buffer);
}
