/*
 * When executed, clears the novel's local variables; the default report() stays, so InstructionSet
 * records this as the reported location.
 */
package com.dalvelor.vnand.gameengines.vnovels.script.instructions;

import com.dalvelor.vnand.VNAnd;
import com.dalvelor.vnand.gameengines.vnovels.script.VNInstruction;
import com.dalvelor.vnand.screens.VNScreen;

public class ClearLocalVariablesInstruction extends VNInstruction
{
	@Override
	public void execute()
	{
		((VNScreen) VNAnd.current_screen).vn.variables.clearLocalVariables();
	}

	@Override
	protected void init() {}
}
