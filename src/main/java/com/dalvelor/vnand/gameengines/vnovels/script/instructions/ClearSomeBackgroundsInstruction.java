/*
 * When executed, calls the current VNScreen's clearAllButTopNBackgrounds with the count given at
 * construction. It keeps the default report().
 */
package com.dalvelor.vnand.gameengines.vnovels.script.instructions;

import com.dalvelor.vnand.VNAnd;
import com.dalvelor.vnand.gameengines.vnovels.script.VNInstruction;
import com.dalvelor.vnand.screens.VNScreen;

public class ClearSomeBackgroundsInstruction extends VNInstruction
{
    int n;
    
    /**
     * all_but is stored as n and passed on unchanged.
     */
    public ClearSomeBackgroundsInstruction(int all_but)
    {
        n = all_but;
    }
    
	@Override
	public void execute()
	{
		((VNScreen) VNAnd.current_screen).clearAllButTopNBackgrounds(n);
	}

	@Override
	protected void init()
	{
		
	}
}
