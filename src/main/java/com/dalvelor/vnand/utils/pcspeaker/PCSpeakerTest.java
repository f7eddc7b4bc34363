/*
 * Generates two seconds of sine, sawtooth or square tone and writes it synchronously to one mono
 * audio device opened in the constructor. Each test method builds a waveform of doubles in [-1,
 * 1], converts it through sample2PCM and writes the whole buffer in one call. The caller waits for
 * that write to return.
 */
package com.dalvelor.vnand.utils.pcspeaker;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.AudioDevice;

public class PCSpeakerTest {

    AudioDevice device;

    public PCSpeakerTest() {
        // An 8000 Hz mono device, so the 16000-sample buffers written below last two seconds.
        device = Gdx.audio.newAudioDevice(8000, true);
    }

    public void testSin(double freq) {
        short[] pcm = genSinPCM(16000, 8000, freq);
        device.writeSamples(pcm,0,pcm.length);
    }

    public void testSaw(double freq) {
        short[] pcm = genSawPCM(16000, 8000, freq);
        device.writeSamples(pcm,0,pcm.length);
    }

    public void testSquare(double freq) {
        short[] pcm = genSquarePCM(16000, 8000, freq);
        device.writeSamples(pcm,0,pcm.length);
    }


    private short[] sample2PCM(double[] sample) {
        int idx = 0;
        short[] pcm = new short[sample.length];

        for (double dVal : sample) {
            // Scales by 4095 rather than 32767, so these tones play at about one eighth of full
            // amplitude.
            short val = (short) ((dVal * 4095));
            pcm[idx++] = val;
        }

        return pcm;
    }

    private short[] genSinPCM(int numSamples, double sampleRate, double freqOfTone) {
        double[] sample = genSinSample(numSamples, sampleRate, freqOfTone);
        return sample2PCM(sample);
    }

    private double[] genSinSample(int numSamples, double sampleRate, double freqOfTone) {
        double[] sample = new double[numSamples];

        for (int i = 0; i < numSamples; i++) {
            // sampleRate / freqOfTone is the period in samples; e.g. 8000 / 400 gives 20 samples
            // per cycle.
            sample[i] = Math.sin(2 * Math.PI * i / (sampleRate / freqOfTone));
        }

        return sample;
    }

    private short[] genSquarePCM(int numSamples, double sampleRate, double freqOfTone) {
        double[] sample = genSquareSample(numSamples, sampleRate, freqOfTone);
        return sample2PCM(sample);
    }

    private double[] genSquareSample(int numSamples, double sampleRate, double freqOfTone) {
        double[] sample = new double[numSamples];
        double mul = -1;
        int flip = 0;

        for (int i = 0; i < numSamples; i++) {
            if (flip <= 0) {
                mul *= -1;
                // Half-period in samples, truncated, as in PCSpeakerClip; since mul starts at -1,
                // the first sample is +1.
                flip = (int) ((sampleRate / freqOfTone) / 2);
            }

            sample[i] = mul;

            flip--;
        }

        return sample;
    }

    private short[] genSawPCM(int numSamples, double sampleRate, double freqOfTone) {
        double[] sample = genSawSample(numSamples, sampleRate, freqOfTone);
        return sample2PCM(sample);
    }

    private double[] genSawSample(int numSamples, double sampleRate, double freqOfTone) {
        double[] sample = new double[numSamples];

        for (int i = 0; i < numSamples; i++) {
            // The position within the current period is mapped from [0, period) to [-1, 1); with a
            // period of 20, i = 5 gives 2*5/20 - 1 = -0.5.
            sample[i] = ((2*(i % (sampleRate / freqOfTone))) / (sampleRate / freqOfTone))-1;
        }

        return sample;
    }
}
