/*
 * Builds a mono square-wave PCM clip from parallel arrays of tone frequencies and durations. Each
 * tone is rendered into one shared double buffer at a running offset, and the whole buffer is then
 * scaled to 16-bit samples, all inside the constructor. The getters only expose that precomputed
 * result.
 */
package com.dalvelor.vnand.utils.pcspeaker;

public class PCSpeakerClip {

    private short[] clip;
    private double time;
    private int sample_rate;

    public PCSpeakerClip(int sampleRate, double[] freqs, double[] times) {
        sample_rate = sampleRate;

        double time_sum = 0;

        for(int i=0;i<times.length;i++) {
            time_sum += times[i];
        }

        time = time_sum;

        // Total length is the summed durations times the rate, truncated; e.g. 8000 Hz with times
        // {0.5, 0.25} gives 6000 samples.
        int length = (int)(sampleRate * time_sum);

        double[] sample = new double[length];

        int offset = 0;
        for(int i=0;i<freqs.length;i++) {
            int num_samples = (int)(times[i] * sampleRate);

            // Per-tone truncation can disagree with truncation of the total, so a tone's count is
            // clamped to exactly length-offset when it would run past the buffer end.
            if (num_samples > (length-offset)) {
                num_samples -= (num_samples - (length-offset));
            }

            sample = genSquareSample(sample, offset, num_samples, sampleRate, freqs[i]);

            offset += num_samples;
        }

        clip = sample2PCM(sample);
    }

    public short[] getSample() {
        return clip;
    }

    public int getSampleRate() {
        return sample_rate;
    }

    public int getNumberSamples() {
        return clip.length;
    }

    public double getLength() {
        return time;
    }


    private short[] sample2PCM(double[] sample) {
        int idx = 0;
        short[] pcm = new short[sample.length];

        for (double dVal : sample) {
            // Scales the ±1 square to near full 16-bit amplitude, giving 32767 or -32767.
            short val = (short) ((dVal * 32767));
            pcm[idx++] = val;
        }

        return pcm;
    }

    private double[] genSquareSample(double[] buffer, int offset, int numSamples, double sampleRate, double freqOfTone) {
        double mul = -1;
        int flip = 0;

        for (int i = 0; i < numSamples; i++) {
            if (flip <= 0) {
                mul *= -1;
                // Half-period in samples, truncated; e.g. 8000 Hz at 440 Hz gives 9, so the level
                // flips every 9 samples. The first pass flips mul from -1 to +1, so each tone
                // starts high.
                flip = (int) ((sampleRate / freqOfTone) / 2);
            }

            buffer[i+offset] = mul;

            flip--;
        }

        return buffer;
    }

}
