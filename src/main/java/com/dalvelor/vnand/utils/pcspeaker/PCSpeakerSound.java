package com.dalvelor.vnand.utils.pcspeaker;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.AudioDevice;
import com.badlogic.gdx.audio.Sound;

/**
 * Sound that plays a PCSpeakerClip on a new thread per play; looping, pitch, pan, volume and pause
 * are ignored and every id returned is 0.
 */
public class PCSpeakerSound implements Sound {

    private AudioDevice audio;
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
                // blocks until written, so the main thread is not stalled.
                audio = Gdx.audio.newAudioDevice(clip.getSampleRate(), true);
                audio.writeSamples(clip.getSample(), 0, clip.getNumberSamples());
                audio.dispose();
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
        // Throws if called before any play has created a device.
        audio.dispose();
        audio = null;
        // Leaves a fresh device open, so dispose after stop still has something to release.
        audio = Gdx.audio.newAudioDevice(clip.getSampleRate(), true);
    }

    @Override
    public void dispose() {
        audio.dispose();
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
