/*
 * Conditional jump. When executed, it reads both operands through the novel's variables.getVal as
 * floats and applies the chosen comparison. If the comparison holds, it moves InstructionSet's
 * current location to the label; otherwise the next instruction runs.
 */
package com.dalvelor.vnand.gameengines.vnovels.script.instructions;

import com.dalvelor.vnand.VNAnd;
import com.dalvelor.vnand.gameengines.vnovels.script.VNInstruction;
import com.dalvelor.vnand.screens.VNScreen;

public class CompareInstruction extends VNInstruction
{
	public enum BoolOp
	{
		LT, GT, LTEQ, GTEQ, NEQ, EQ
	};
	
	private String v1;
	private String v2;
	private String label;
	private BoolOp op;
	
	/**
	 * Converts the operator text with getOp; unrecognised text yields a null op, and the switch in
	 * execute then throws NullPointerException.
	 */
	public CompareInstruction(String v1, String op, String v2, String label)
	{
		this(v1, getOp(op), v2, label);
	}
	
	public CompareInstruction(String v1, BoolOp op, String v2, String label)
	{
		this.v1 = v1;
		this.v2 = v2;
		this.op = op;
		this.label = label;
	}
	
	@Override
	public void execute()
	{
		float val1 = ((VNScreen) VNAnd.current_screen).vn.variables.getVal(v1);
		float val2 = ((VNScreen) VNAnd.current_screen).vn.variables.getVal(v2);
		
		boolean cval = false;
		
		switch(op)
		{
			case GT:
				cval = (val1 > val2);
				break;
			case LT:
				cval = (val1 < val2);
				break;
			case EQ:
				// Exact float equality: 3.0 and 3.0000002 compare unequal.
				cval = (val1 == val2);
				break;
			case LTEQ:
				cval = (val1 <= val2);
				break;
			case GTEQ:
				cval = (val1 >= val2);
				break;
			case NEQ:
				cval = (val1 != val2);
				break;
		}
		
		// gotoLabel changes only current_inst, so the running update loop continues from the label
		// within the same call.
		if(cval)
		{
			((VNScreen) VNAnd.current_screen).vn.instructionset.gotoLabel(label);
		}
	}

	@Override
	protected void init() {}
	
	/**
	 * Accepts both orders for the inclusive operators ("<=" or "=<") and three spellings of
	 * not-equal; a single "=" is not recognised.
	 */
	public static BoolOp getOp(String op)
	{
		if(op.equals("=="))
			return BoolOp.EQ;
		if(op.equals("<"))
			return BoolOp.LT;
		if(op.equals(">"))
			return BoolOp.GT;
		if(op.equals("<=") || op.equals("=<"))
			return BoolOp.LTEQ;
		if(op.equals(">=") || op.equals("=>"))
			return BoolOp.GTEQ;
		if(op.equals("!=") || op.equals("<>") || op.equals("><"))
			return BoolOp.NEQ;
		
		return null;
	}
	
	/**
	 * Not reported, so a branch leaves the reported location on the last reportable instruction.
	 */
	@Override
	public boolean report()
	{
		return false;
	}
}
