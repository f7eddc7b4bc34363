package com.dalvelor.vnand.gameengines.vnovels.script.instructions;

import com.dalvelor.vnand.VNAnd;
import com.dalvelor.vnand.gameengines.vnovels.script.VNInstruction;
import com.dalvelor.vnand.screens.VNScreen;

/**
 * Sets the visual novel to do a jump to the next available cycle
 * 
 *
 */
public class JumpInstruction extends VNInstruction
{
	private String script;
	/** the label is where you want to go, or null if you just want to go to the start **/
	private String label;
	
	public JumpInstruction(String script)
	{
		this.script = script;
		this.label = null;
	}
	
	public JumpInstruction(String script, String label)
	{
		this.script = script;
		this.label = label;
	}
	
	@Override
	public void execute()
	{
		// Variables are substituted at execute time, so the target can depend on values set
		// earlier in the script.
		String uscript = ((VNScreen) VNAnd.current_screen).vn.variables.replaceVars(script);
		// A null label stays null so that the jump starts at the beginning of the script.
		String ulabel = label == null ? null : ((VNScreen) VNAnd.current_screen).vn.variables.replaceVars(label);
		
		((VNScreen) VNAnd.current_screen).vn.setJump(uscript, ulabel);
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
