/*
 * Script step that stores a duration and a destructive flag at construction and, when executed,
 * passes both unchanged to transitionSprites on the current VNScreen, which does the transition
 * work.
 */
package com.dalvelor.vnand.gameengines.vnovels.script.instructions;

import com.dalvelor.vnand.VNAnd;
import com.dalvelor.vnand.gameengines.vnovels.script.VNInstruction;
import com.dalvelor.vnand.screens.VNScreen;

public class SpriteTransitionInstruction extends VNInstruction {
    private float time;
    private boolean destructive;

    public SpriteTransitionInstruction(float time, boolean destructive){
        this.time = time;
        this.destructive = destructive;
    }

    protected void init(){}

    public void execute(){
        ((VNScreen)VNAnd.current_screen).transitionSprites(time, destructive);
    }

    public boolean report(){
        return false;
    }
}
