/*
 * When executed, removes the one variable named at construction from the novel's variables,
 * without moving the reported location.
 */
package com.dalvelor.vnand.gameengines.vnovels.script.instructions;

import com.dalvelor.vnand.VNAnd;
import com.dalvelor.vnand.gameengines.vnovels.script.VNInstruction;
import com.dalvelor.vnand.screens.VNScreen;

public class ClearGlobalVariablesInstruction extends VNInstruction
{
    /**
     * Name handed unchanged to removeVariable.
     */
    private String varname;
	
	public ClearGlobalVariablesInstruction(String varname)
	{
		this.varname = varname;
	}
	
	@Override
	public void execute()
	{
		((VNScreen) VNAnd.current_screen).vn.variables.removeVariable(this.varname);
	}

	@Override
	protected void init()
	{
	
	}
	
	@Override
	public boolean report()
	{
		// Not reported, so the reported location stays on the previous reportable instruction.
		return false;
	}
}
