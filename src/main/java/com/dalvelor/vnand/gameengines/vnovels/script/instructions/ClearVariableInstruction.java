/*
 * When executed, clears the novel's global variables, although the class name says variable; it is
 * not reported.
 */
package com.dalvelor.vnand.gameengines.vnovels.script.instructions;

import com.dalvelor.vnand.VNAnd;
import com.dalvelor.vnand.gameengines.vnovels.script.VNInstruction;
import com.dalvelor.vnand.screens.VNScreen;

public class ClearVariableInstruction extends VNInstruction
{

	@Override
	public void execute()
	{
		((VNScreen) VNAnd.current_screen).vn.variables.clearGlobalVariables();
	}

	@Override
	protected void init()
	{
		
	}
	
	/**
	 * False leaves InstructionSet's reported location unchanged.
	 */
	@Override
	public boolean report()
	{
		return false;
	}

}
