/*
 * Script step calling stopMusic on the current VNScreen's audio component; the parser emits it
 * whenever a scene sets a music key.
 */
package com.dalvelor.vnand.gameengines.vnovels.script.instructions;

import com.dalvelor.vnand.VNAnd;
import com.dalvelor.vnand.gameengines.vnovels.script.VNInstruction;
import com.dalvelor.vnand.screens.VNScreen;

public class StopMusicInstruction extends VNInstruction {
    String name;

    protected void init(){}

    public void execute(){
        ((VNScreen)VNAnd.current_screen).audio.stopMusic();
    }

    public boolean report(){
        return false;
    }
}
