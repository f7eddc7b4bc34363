/*
 * When executed, stores a random float in the named variable. min and max are resolved through
 * getVal, and the result is nextFloat() * (max - min) + min.
 */
package com.dalvelor.vnand.gameengines.vnovels.script.instructions;

import com.dalvelor.vnand.VNAnd;
import com.dalvelor.vnand.gameengines.vnovels.script.VNInstruction;
import com.dalvelor.vnand.screens.VNScreen;

public class RandomInstruction extends VNInstruction
{
	private String varname;
	private String min;
	private String max;
	
	public RandomInstruction(String varname, String min, String max)
	{
		this.varname = varname;
		this.min = min;
		this.max = max;
	}
	
	@Override
	public void execute()
	{
		float fmin = 0;
		float fmax = 0;
		
		fmin = ((VNScreen) VNAnd.current_screen).vn.variables.getVal(min);
		fmax = ((VNScreen) VNAnd.current_screen).vn.variables.getVal(max);
		
		// nextFloat lies in [0, 1), so with min 2, max 5 and a draw of 0.4 the value is 3.2. The
		// result is never exactly max; if min exceeds max the range simply runs downward.
		float val = ((VNScreen) VNAnd.current_screen).vn.r.nextFloat() * (fmax - fmin) + fmin;
		
		((VNScreen) VNAnd.current_screen).vn.variables.setVariable(varname, val);
	}

	@Override
	protected void init() {}
	
	/**
	 * Not reported, leaving InstructionSet's reported location unchanged.
	 */
	@Override
	public boolean report()
	{
		return false;
	}

}
