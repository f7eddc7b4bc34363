/*
 * When executed, hides the current VNScreen's text box; nothing happens when added, and it is not
 * reported.
 */
package com.dalvelor.vnand.gameengines.vnovels.script.instructions;

import com.dalvelor.vnand.VNAnd;
import com.dalvelor.vnand.gameengines.vnovels.script.VNInstruction;
import com.dalvelor.vnand.screens.VNScreen;

/**
 * This hides the display text box
 * 
 *
 */
public class HideTextboxInstruction extends VNInstruction
{

	@Override
	public void execute()
	{
		((VNScreen)VNAnd.current_screen).text.hideTextbox();
	}

	@Override
	protected void init()
	{
		
	}
	
	@Override
	public boolean report()
	{
		return false;
	}

}
