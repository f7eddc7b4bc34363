/*
 * When executed, clears the current VNScreen's text; does nothing when added.
 */
package com.dalvelor.vnand.gameengines.vnovels.script.instructions;

import com.dalvelor.vnand.VNAnd;
import com.dalvelor.vnand.gameengines.vnovels.script.VNInstruction;
import com.dalvelor.vnand.screens.VNScreen;

public class ClearTextInstruction extends VNInstruction
{
    String name;
    
	@Override
	public void execute()
	{
		((VNScreen) VNAnd.current_screen).text.clearText();
	}

	@Override
	protected void init()
	{
		
	}
	
	/**
	 * False keeps the reported location on the previous reportable instruction.
	 */
	@Override
	public boolean report()
	{
		return false;
	}
}
