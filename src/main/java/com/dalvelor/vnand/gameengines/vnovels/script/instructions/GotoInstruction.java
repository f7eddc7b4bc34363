/*
 * Unconditional jump. When executed, it sets InstructionSet's current location to the index stored
 * for its label, and the update loop carries on from there.
 */
package com.dalvelor.vnand.gameengines.vnovels.script.instructions;

import com.dalvelor.vnand.VNAnd;
import com.dalvelor.vnand.gameengines.vnovels.script.VNInstruction;
import com.dalvelor.vnand.screens.VNScreen;

public class GotoInstruction extends VNInstruction
{
    private String label;
    
    public GotoInstruction(String label)
    {
        this.label = label;
    }
    
	@Override
	public void execute()
	{
		((VNScreen) VNAnd.current_screen).vn.instructionset.gotoLabel(label);
	}

	@Override
	protected void init()
	{
		
	}
	
	/**
	 * False keeps the reported location on the instruction before the jump.
	 */
	@Override
	public boolean report()
	{
		return false;
	}
}
