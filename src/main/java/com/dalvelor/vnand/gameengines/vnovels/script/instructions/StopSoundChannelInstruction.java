/*
 * Script step that keeps one channel number from its constructor and, when executed, passes it to
 * stopSoundChannel on the current VNScreen's audio component, with no check here.
 */
package com.dalvelor.vnand.gameengines.vnovels.script.instructions;

import com.dalvelor.vnand.VNAnd;
import com.dalvelor.vnand.gameengines.vnovels.script.VNInstruction;
import com.dalvelor.vnand.screens.VNScreen;

public class StopSoundChannelInstruction extends VNInstruction {
    String name;
    int channel;

    public StopSoundChannelInstruction(int channel){
        this.channel = channel;
    }

    protected void init(){}

    public void execute(){
        ((VNScreen)VNAnd.current_screen).audio.stopSoundChannel(channel);
    }

    public boolean report(){
        return false;
    }
}
