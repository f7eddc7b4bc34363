/*
 * Script step that, when executed, calls stopAllSounds on the current VNScreen's audio component;
 * none of its fields is passed along.
 */
package com.dalvelor.vnand.gameengines.vnovels.script.instructions;

import com.dalvelor.vnand.VNAnd;
import com.dalvelor.vnand.gameengines.vnovels.script.VNInstruction;
import com.dalvelor.vnand.screens.VNScreen;

public class StopAllSoundsInstruction extends VNInstruction {
    String name;

    protected void init(){}

    public void execute(){
        ((VNScreen)VNAnd.current_screen).audio.stopAllSounds();
    }

    public boolean report(){
        return false;
    }
}
