/*
 * Script step that calls showTextbox on the current VNScreen's text component; it takes no
 * arguments and keeps no state.
 */
package com.dalvelor.vnand.gameengines.vnovels.script.instructions;

import com.dalvelor.vnand.VNAnd;
import com.dalvelor.vnand.gameengines.vnovels.script.VNInstruction;
import com.dalvelor.vnand.screens.VNScreen;

public class ShowTextboxInstruction extends VNInstruction {

    protected void init(){}

    public void execute(){
        ((VNScreen)VNAnd.current_screen).text.showTextbox();
    }

    public boolean report(){
        return false;
    }
}
