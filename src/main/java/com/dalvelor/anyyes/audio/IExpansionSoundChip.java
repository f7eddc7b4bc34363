/*
 * Interface for expansion sound chips that mappers hand out through getExpansionSoundChips.
 */
package com.dalvelor.anyyes.audio;

public interface IExpansionSoundChip {
    int getOutput();

    void hardReset();

    void softReset();

    void quarterFrame();

    void halfFrame();

    void clockChannel(boolean short_sample);

    void cycle(int elapsed_ticks);
}
