/*
 * When executed, clears the current VNScreen's button set; it keeps the default report(), so it
 * does move the reported location.
 */
package com.dalvelor.vnand.gameengines.vnovels.script.instructions;

import com.dalvelor.vnand.VNAnd;
import com.dalvelor.vnand.gameengines.vnovels.script.VNInstruction;
import com.dalvelor.vnand.screens.VNScreen;

/**
 * This clears all buttons
 * 
 *
 */
public class ClearButtonsInstruction extends VNInstruction
{

	@Override
	public void execute()
	{
		((VNScreen) VNAnd.current_screen).buttons.clear();
	}

	@Override
	protected void init() {}

}
