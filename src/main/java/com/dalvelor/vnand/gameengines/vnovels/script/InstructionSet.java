package com.dalvelor.vnand.gameengines.vnovels.script;

import com.dalvelor.vnand.gameengines.vnovels.VisualNovel;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This houses and manages the set of VNInstructions the Novel follows
 * 
 *
 */
public class InstructionSet
{
	/** we keep a reference to the VisualNovel in case code needs to access it **/
	public VisualNovel vn;
	/** the current script - so if you jump, it knows where you are jumping from **/
	public String current_script;
	/** the list of instructions **/
	private ArrayList<VNInstruction> instructions;
	/** The location of the currently executing instruction **/
	private int current_inst = 0;
	/** the location of the last executed instruction that reports itself **/
	private int reported_inst = 0;
	/** named instruction locations, mapping each label to an instruction index **/
	private HashMap<String, Integer> labels;
	
	/**
	 * Creates the Instruction Set
	 * @param vn a reference to the VisualNovel
	 */
	public InstructionSet(VisualNovel vn)
	{
		this.vn = vn;
		current_inst = 0;
		reported_inst = 0;
		instructions = new ArrayList<VNInstruction>();
		labels = new HashMap<String, Integer>();
	}
	
	/**
	 * adds a VNInstruction to the Set
	 * @param inst the instruction to add
	 */
	public void addInstruction(VNInstruction inst)
	{
		instructions.add(inst);
		inst.setVisualNovel();
	}
	
	/**
	 * Moves both the current and the reported location to the given instruction
	 * @param num the location to change to
	 */
	public void changeInstructionLocation(int num)
	{
		this.current_inst = num;
		this.reported_inst = num;
	}
	
	/**
	 * @return the location of the currently executing instruction
	 */
	public int getActualInstructionLocation()
	{
		return current_inst;
	}
	
	/**
	 * @return the location of the most recent executed reportable instruction
	 */
	public int getReportedInstructionLocation()
	{
		return reported_inst;
	}
	
	/**
	 * @return The total number of instructions in this Instruction Set
	 */
	public int size()
	{
		return instructions.size();
	}
	
	/**
	 * updates through the Instruction Set
	 */
	public void update()
	{
		// Runs instructions until one sets vn.blocked or the list ends, so one call may execute
		// many instructions in a frame.
		while(vn.blocked == false && current_inst < instructions.size())
		{
			VNInstruction inst = instructions.get(current_inst);
			// Only instructions whose report() is true move reported_inst, so jumps, clears and
			// sounds never become the reported location.
			if(inst.report())
			{
				reported_inst = current_inst;
			}
			// The index moves on before execute(), so an instruction that calls gotoLabel or
			// changeInstructionLocation keeps its new target instead of having it overwritten.
			current_inst++;
			inst.execute();
		}
	}
	
	/**
	 * API feature for adding a named location
	 * @param label the name of the location
	 */
	public void addLabel(String label)
	{
		// A label names the index of the next instruction to be added, so it must be added before
		// that instruction; a repeated label replaces the earlier location.
		labels.put(label, instructions.size());
	}
	
	/**
	 * Goes to the location "label"
	 * @param label the location to go to (if the label doesn't exist, this will throw a null pointer exception).
	 */
	public void gotoLabel(String label)
	{
		// Only the current location moves; the reported location stays at the last reportable
		// instruction.
		current_inst = labels.get(label);
	}
}
