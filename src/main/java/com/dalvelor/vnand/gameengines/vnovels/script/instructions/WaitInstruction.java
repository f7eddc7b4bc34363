/*
 * Script step that prints "Waiting" to standard output and then hands a keypress flag and a delay
 * to startWaiting on the current VNScreen.
 */
package com.dalvelor.vnand.gameengines.vnovels.script.instructions;

import com.dalvelor.vnand.VNAnd;
import com.dalvelor.vnand.gameengines.vnovels.script.VNInstruction;
import com.dalvelor.vnand.screens.VNScreen;

public class WaitInstruction extends VNInstruction {
    boolean keypress;
    float delay;

    public WaitInstruction(){
        keypress = true;
        delay = 0;
    }

    /**
     * keypress keeps its default false here, so startWaiting receives false along with the delay.
     */
    public WaitInstruction(float delay){
        this.delay = delay;
    }

    public WaitInstruction(boolean keypress, float delay){
        this.keypress = keypress;
        this.delay = delay;
    }

    protected void init(){}

    public void execute(){
        System.out.println("Waiting");
        ((VNScreen)VNAnd.current_screen).startWaiting(keypress, delay);
    }
}
