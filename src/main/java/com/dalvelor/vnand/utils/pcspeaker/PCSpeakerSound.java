package com.dalvelor.vnand.utils.pcspeaker;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.AudioDevice;
import com.badlogic.gdx.audio.Sound;

/**
 * Sound that plays a PCSpeakerClip on a new thread per play; looping, pitch, pan, volume and pause
 * are ignored and every id returned is 0.
 */
public class PCSpeakerSound implements Sound {

    // The device of the latest play, kept only so that stop and dispose can cut it short.
    private volatile AudioDevice audio;
    PCSpeakerClip clip;
    Thread thread;

    public PCSpeakerSound(PCSpeakerClip clip) {
        this.clip = clip;
    }

    @Override
    public long play() {
        play(1);
        return 0;
    }

    @Override
    public long play(float volume) {
        play(volume, 1, 1);
        return 0;
    }

    @Override
    public long play(float volume, float pitch, float pan) {
        // Volume, pitch and pan are not applied.
        System.out.println("PLAYING "+clip.getNumberSamples());

        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Each play opens its own mono device on the worker thread, and writeSamples
                // blocks until written, so the main thread is not stalled. The thread disposes
                // only its own device.
                AudioDevice device = Gdx.audio.newAudioDevice(clip.getSampleRate(), true);
                audio = device;
                device.writeSamples(clip.getSample(), 0, clip.getNumberSamples());
                device.dispose();
                if (audio == device) audio = null;
            }
        });

        thread.start();
        return 0;
    }

    @Override
    public long loop() {
        return 0;
    }

    @Override
    public long loop(float volume) {
        return 0;
    }

    @Override
    public long loop(float volume, float pitch, float pan) {
        return 0;
    }

    @Override
    public void stop() {
        // Cuts the latest play short, if one is still writing; its thread's own dispose then
        // finds the device already released.
        AudioDevice device = audio;
        audio = null;
        if (device != null) device.dispose();
    }

    @Override
    public void dispose() {
        stop();
    }

    @Override
    public void stop(long soundId) {
        stop();
    }

    @Override
    public void setLooping(long soundId, boolean looping) {}

    @Override
    public void setPitch(long soundId, float pitch) {}

    @Override
    public void setVolume(long soundId, float volume) {}

    @Override
    public void setPan(long soundId, float pan, float volume) {}

    @Override
    public void pause() {}

    @Override
    public void resume() {}

    @Override
    public void pause(long soundId) {}

    @Override
    public void resume(long soundId) {}
}
