package com.dalvelor.vnand.gameengines.vnovels.script.instructions;

import com.dalvelor.vnand.VNAnd;
import com.dalvelor.vnand.gameengines.vnovels.script.VNInstruction;
import com.dalvelor.vnand.screens.VNScreen;

/**
 * This automatically places the buttons in List format in the center of the screen
 * 
 *
 */
public class ArrangeButtonsInListInstruction extends VNInstruction
{
	
	@Override
	public void execute()
	{
		((VNScreen)VNAnd.current_screen).buttons.centerAllButtonsX();
		((VNScreen)VNAnd.current_screen).buttons.arrangeYInList();
	}

	@Override
	protected void init()
	{
		
	}

}
