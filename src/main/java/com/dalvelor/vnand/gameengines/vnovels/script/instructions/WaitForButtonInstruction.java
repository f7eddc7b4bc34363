/*
 * Script step calling waitForButton on the current VNScreen's buttons; the parser emits it between
 * adding and clearing a scene's option buttons.
 */
package com.dalvelor.vnand.gameengines.vnovels.script.instructions;

import com.dalvelor.vnand.VNAnd;
import com.dalvelor.vnand.gameengines.vnovels.script.VNInstruction;
import com.dalvelor.vnand.screens.VNScreen;

public class WaitForButtonInstruction extends VNInstruction {

    protected void init(){}

    public void execute(){
        ((VNScreen)VNAnd.current_screen).buttons.waitForButton();
    }
}
