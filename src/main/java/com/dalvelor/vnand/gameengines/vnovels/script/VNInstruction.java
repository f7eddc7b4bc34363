package com.dalvelor.vnand.gameengines.vnovels.script;

/**
 * This is the instruction class. Basically it wraps common functionality of all instructions and lets you add
 * any action you like using the execute() function.
 * 
 *
 */
public abstract class VNInstruction
{
	/** called when this instruction is added to an instruction set. It calls init() which is where you
	 * should initialize anything the instruction needs **/
	public void setVisualNovel()
	{
		// init() runs when the instruction is added to a set, before any execute().
		init();
	}
	
	/**
	 * should this instruction report that it was executed when it is?
	 * @return true if you should report
	 */
	public boolean report()
	{
		return true;
	}
	
	/**
	 * this is where you put all the action of the instruction
	 */
	public abstract void execute();
	
	/**
	 * called when the instruction is added
	 */
	protected abstract void init();
}
