/*
 * Translates a line-based script read from a BufferedReader into instructions and labels appended
 * to an InstructionSet. parseScript reads one line at a time, looks up the line's first word in
 * kw2inst, and hands the line to a matching parse method. Those methods share parser state: a
 * counter and stack that give each if/fi pair its own labels, textbox flags that keep show/hide
 * instructions from repeating, and a sprite-chain flag. The flag groups consecutive setimg lines
 * so that a later cutSpriteChain call closes them with one SpriteTransitionInstruction. Every
 * label written in the script is stored with the prefix "VNDS_L_", so it cannot clash with the
 * generated IFn_START/IFn_END labels.
 */
package com.dalvelor.vnand.gameengines.vnovels.script.vndsparse;

import com.dalvelor.vnand.actors.IButtonAction;
import com.dalvelor.vnand.actors.buttonactions.SetVarButtonAction;
import com.dalvelor.vnand.gameengines.vnovels.script.InstructionSet;
import com.dalvelor.vnand.gameengines.vnovels.script.instructions.AddTextButtonInstruction;
import com.dalvelor.vnand.gameengines.vnovels.script.instructions.AnimatedTextInstruction;
import com.dalvelor.vnand.gameengines.vnovels.script.instructions.ArrangeButtonsInListInstruction;
import com.dalvelor.vnand.gameengines.vnovels.script.instructions.ClearBGInstruction;
import com.dalvelor.vnand.gameengines.vnovels.script.instructions.ClearButtonsInstruction;
import com.dalvelor.vnand.gameengines.vnovels.script.instructions.ClearLocalVariablesInstruction;
import com.dalvelor.vnand.gameengines.vnovels.script.instructions.ClearSomeBackgroundsInstruction;
import com.dalvelor.vnand.gameengines.vnovels.script.instructions.ClearTextInstruction;
import com.dalvelor.vnand.gameengines.vnovels.script.instructions.CompareInstruction;
import com.dalvelor.vnand.gameengines.vnovels.script.instructions.GotoInstruction;
import com.dalvelor.vnand.gameengines.vnovels.script.instructions.HideTextboxInstruction;
import com.dalvelor.vnand.gameengines.vnovels.script.instructions.IfBGClearSprites;
import com.dalvelor.vnand.gameengines.vnovels.script.instructions.JumpInstruction;
import com.dalvelor.vnand.gameengines.vnovels.script.instructions.PlayMusicInstruction;
import com.dalvelor.vnand.gameengines.vnovels.script.instructions.PlaySoundInstruction;
import com.dalvelor.vnand.gameengines.vnovels.script.instructions.QueueImageInstruction;
import com.dalvelor.vnand.gameengines.vnovels.script.instructions.SetBGInstruction;
import com.dalvelor.vnand.gameengines.vnovels.script.instructions.SetVariableInstruction;
import com.dalvelor.vnand.gameengines.vnovels.script.instructions.ShowTextboxInstruction;
import com.dalvelor.vnand.gameengines.vnovels.script.instructions.SpriteTransitionInstruction;
import com.dalvelor.vnand.gameengines.vnovels.script.instructions.StopAllSoundsInstruction;
import com.dalvelor.vnand.gameengines.vnovels.script.instructions.StopMusicInstruction;
import com.dalvelor.vnand.gameengines.vnovels.script.instructions.StopSoundChannelInstruction;
import com.dalvelor.vnand.gameengines.vnovels.script.instructions.WaitForButtonInstruction;
import com.dalvelor.vnand.gameengines.vnovels.script.instructions.WaitInstruction;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Stack;

public class VNDSLiteParser {
	enum INSTRUCTION
	{
		TEXT,
		SOUND,
		MUSIC,
		IF,
		FI,
		SETVAR,
		BGLOAD,
		CHOICE,
		JUMP,
		DELAY,
		SETIMG,
		LABEL,
		GOTO,
		CLEARTEXT,
		GSETVAR,
	}
	
	/**
	 * Lookup is an exact, case-sensitive match on the first word of a line; a word not in this map
	 * makes parseScript throw BadScriptException.
	 */
	static HashMap<String, INSTRUCTION> kw2inst = new HashMap<String, INSTRUCTION>();
	static
	{
		// General text
		kw2inst.put("text", INSTRUCTION.TEXT);
		
		// Sound instructions
		kw2inst.put("sound", INSTRUCTION.SOUND);
		kw2inst.put("music", INSTRUCTION.MUSIC);
		
		// Conditions
		kw2inst.put("if", INSTRUCTION.IF);
		kw2inst.put("fi", INSTRUCTION.FI);
		
		// Variables
		kw2inst.put("setvar", INSTRUCTION.SETVAR);
		kw2inst.put("gsetvar", INSTRUCTION.GSETVAR);
		
		// Scenes, choices and flow control
		kw2inst.put("bgload", INSTRUCTION.BGLOAD);
		kw2inst.put("choice", INSTRUCTION.CHOICE);
		kw2inst.put("jump", INSTRUCTION.JUMP);
		kw2inst.put("delay", INSTRUCTION.DELAY);
		kw2inst.put("setimg", INSTRUCTION.SETIMG);
		kw2inst.put("label", INSTRUCTION.LABEL);
		kw2inst.put("goto", INSTRUCTION.GOTO);
		kw2inst.put("cleartext", INSTRUCTION.CLEARTEXT);
	}
	
	public InstructionSet iset;
	/**
	 * Each if takes the current value and then increments it, so the first if gets
	 * IF0_START/IF0_END and the next gets IF1_START/IF1_END.
	 */
	int label_num;
	
	// Textbox state
	boolean tb_hidden = true;
	/**
	 * Forces the next showTB or hideTB to emit its instruction even when tb_hidden already
	 * matches. It is set at construction and after every if and fi, because whether a branch ran
	 * is only known at run time, so the textbox state there is unknown.
	 */
	boolean tb_dirty;
	
	// If state
	int if_depth;
	/**
	 * Holds the label numbers of the open if blocks, so each fi closes the innermost one.
	 */
	Stack<Integer> if_stack;
	
	// Sprite chain state
	boolean in_sprite_chain;
	/**
	 * Passed to the closing SpriteTransitionInstruction; it is true only when the chain was opened
	 * by bgload.
	 */
	boolean destructive_chain;
	
	public VNDSLiteParser(InstructionSet iset)
	{
		this.iset = iset;
		label_num = 0;
		tb_dirty = true;
		
		if_depth = 0;
		if_stack = new Stack<Integer>();
		
		in_sprite_chain = false;
		destructive_chain = false;
	}
	
	// Strips leading non-ASCII characters (such as a byte order mark)
	private String cleanLine(String line)
	{
		// If every character is 128 or above, i reaches the length and an empty string is
		// returned, which parseScript then skips as a blank line.
		int i;
		for (i = 0; i < line.length(); i++)
		{
			if (line.charAt(i)<128)
				break;
		}
		if (i==0)
			return line;
		return line.substring(i);
	}
	
	public void parseScript(BufferedReader reader) throws IOException
	{
		String line = reader.readLine();
		
		boolean first = true;
		
		int p;
		String instruction;
		
		while (line!=null)
		{
			line = line.trim();
			
			// Only the first line is cleaned, which is where a leading byte order mark can appear.
			if (first)
			{
				line = cleanLine(line);
				first = false;
			}
			
			if (line.length() == 0)
			{
				line = reader.readLine();
				continue;
			}
			
			// p+1 is the index just past the first space, and it is handed to each parse method as
			// param_start.
			p = line.indexOf(' ');
			if (p<0)
				instruction = line;
			else
				instruction = line.substring(0,p);
			
			// Lines starting with "#" are comments and are skipped
			// Otherwise, keyword
			if (instruction.charAt(0) == '#')
			{
			}
			else
			{
				INSTRUCTION inst = kw2inst.get(instruction);
				if (inst == null)
					throw new BadScriptException("Instruction: "+instruction+" not recognized.");
				
				switch(inst)
				{
				case TEXT:
					parseText(line, p+1);
					break;
				case SOUND:
					parseSound(line, p+1);
					break;
				case MUSIC:
					parseMusic(line, p+1);
					break;
				case IF:
					parseIf(line, p+1);
					break;
				case FI:
					parseFi();
					break;
				case SETVAR:
					parseSetVar(line, p+1);
					break;
				case GSETVAR:
					parseGSetVar(line, p+1);
					break;
				case JUMP:
					parseJump(line, p+1);
					break;
				case CHOICE:
					parseChoice(line, p+1);
					break;
				case BGLOAD:
					parseBGLoad(line, p+1);
					break;
				case DELAY:
					parseDelay(line, p+1);
					break;
				case SETIMG:
					parseSetIMG(line, p+1);
					break;
				case LABEL:
					parseLabel(line, p+1);
					break;
				case GOTO:
					parseGoto(line, p+1);
					break;
				case CLEARTEXT:
					parseClearText(line, p+1);
					break;
				}
			}
			
			line = reader.readLine();
		}	
		
	}
	
	
	private void startSpriteChain(boolean destructive)
	{
		in_sprite_chain = true;
		destructive_chain = destructive;
	}
	
	/**
	 * Emits a single transition (0.33) covering every image queued since the chain opened. It does
	 * nothing when no chain is open, so handlers can call it unconditionally.
	 */
	private void cutSpriteChain()
	{
		if (in_sprite_chain)
		{
			iset.addInstruction(new SpriteTransitionInstruction(0.33f, destructive_chain));
			in_sprite_chain = false;
			destructive_chain = false;
		}
	}
	
	private String discardComment(String line)
	{
		// Cuts at the first '#' anywhere in the line, for example "goto end # note" becomes "goto
		// end ". parseText and parseChoice never call this, so a '#' in shown text is kept.
		int p = line.indexOf('#');
		if (p>=0)
			return line.substring(0, p);
		else
			return line;
	}
	
	private String[] getParams(String line, int param_start)
	{
		String ps = line.substring(param_start).trim();
		// Splits on runs of whitespace, so "bgload a.png   30" gives ["a.png", "30"]. Callers
		// index the array directly, so a missing parameter throws ArrayIndexOutOfBoundsException.
		return ps.split("\\s+");
	}
	
	protected void parseClearText(String line, int param_start)
	{
		cutSpriteChain();
		
		line = discardComment(line);
		iset.addInstruction(new ClearTextInstruction());
	}
	
	protected void parseGoto(String line, int param_start)
	{
		line = discardComment(line);
		String param = line.substring(param_start).trim();
		
		// Uses the same prefix as parseLabel, so "goto end" targets the label written by "label
		// end".
		iset.addInstruction(new GotoInstruction("VNDS_L_"+param));
	}
	
	protected void parseLabel(String line, int param_start)
	{
		line = discardComment(line);
		String param = line.substring(param_start).trim();
		
		iset.addLabel("VNDS_L_"+param);
	}
	
	protected void parseSetIMG(String line, int param_start)
	{
		// A setimg joins the open chain (destructive after a background load) or opens one that
		// adds to the sprites already shown.
		if (!in_sprite_chain)
			startSpriteChain(false);
		line = discardComment(line);
		String[] params = getParams(line, param_start);
		
		String img;
		float x,y;
		img = params[0];
		// A non-numeric coordinate throws NumberFormatException out of parseScript.
		x = Float.parseFloat(params[1]);
		y = Float.parseFloat(params[2]);
		
		iset.addInstruction(new QueueImageInstruction(img, x, y));
	}
	
	protected void parseDelay(String line, int param_start)
	{
		cutSpriteChain();
		
		line = discardComment(line);
		String param = line.substring(param_start).trim();
		// The delay is counted in sixtieths, for example "delay 90" gives 1.5.
		float time = Float.parseFloat(param)/60.0f;
		
		iset.addInstruction(new WaitInstruction(false, time));	
	}
	
	protected void parseJump(String line, int param_start)
	{
		cutSpriteChain();
		
		line = discardComment(line);
		String[] params = getParams(line, param_start);
		
		// One parameter names only the jump target; a second parameter is a script label and gets
		// the "VNDS_L_" prefix.
		if (params.length == 1)
			iset.addInstruction(new JumpInstruction(params[0]));
		else
			iset.addInstruction(new JumpInstruction(params[0], "VNDS_L_"+params[1]));
		
	}
	
	protected void parseChoice(String line, int param_start)
	{
		cutSpriteChain();
		
		String param = line.substring(param_start).trim();
		// "Yes|No" gives two buttons that set "selected" to 1 and 2 respectively. Comments are not
		// stripped, so '#' text stays in the button labels.
		String[] choices = param.split("\\|");
		showTB();
		iset.addInstruction(new ClearTextInstruction());
		for (int i=0; i<choices.length;i++)
		{
			IButtonAction action = new SetVarButtonAction("selected",i+1);
			iset.addInstruction(new AddTextButtonInstruction(choices[i], "default",action, 0.0f,0.0f));
		}
		iset.addInstruction(new ArrangeButtonsInListInstruction());
		// Execution blocks here until a button is pressed; afterwards the buttons are removed and
		// the textbox is hidden again.
		iset.addInstruction(new WaitForButtonInstruction());
		iset.addInstruction(new ClearButtonsInstruction());
		hideTB();
	}
	
	protected void parseBGLoad(String line, int param_start)
	{
		cutSpriteChain();
		
		line = discardComment(line);
		String[] params = getParams(line, param_start);
		iset.addInstruction(new ClearTextInstruction());
		hideTB();
		// Added before the "~" check, so "bgload ~" still emits it after clearing the text.
		iset.addInstruction(new IfBGClearSprites(params[0]));
		
		if (params[0].equals("~"))
			return;
		
		// The default fade time is 0.2 × 4/3 ≈ 0.267.
		float time = 0.2f*4.00f/3.00f;
		if (params.length >= 2)
		{
			// A value of 0 or 1 switches the background at once, with no fade and no sprite chain.
			// A non-integer such as "1.5" makes parseInt throw before the float parse is reached.
			if (Integer.parseInt(params[1]) <= 1)
			{
				iset.addInstruction(new ClearBGInstruction());
				iset.addInstruction(new SetBGInstruction(params[0]));
				return;
			}
			
			// For example "bgload a.png 30" gives 0.5.
			time = Float.parseFloat(params[1])/60.0f;
		}
		
		iset.addInstruction(new SetBGInstruction(params[0], time));
		iset.addInstruction(new ClearSomeBackgroundsInstruction(1));
		
		// Opens a destructive chain, so setimg lines that follow join this background change until
		// another instruction cuts the chain.
		startSpriteChain(true);
	}
	
	protected void parseSetVar(String line, int param_start)
	{
		cutSpriteChain();
		
		line = discardComment(line);
		String[] params = getParams(line, param_start);

		// "setvar ~ ~" clears the local variables instead of setting one.
		if (params[0].equals("~") && params[1].equals("~"))
		{
			iset.addInstruction(new ClearLocalVariablesInstruction());
			return;
		}
		
		// The script order is name, operator, value, but the constructor takes name, value,
		// operator. For example "setvar x + 1" becomes ("x", "1", "+", true).
		iset.addInstruction(new SetVariableInstruction(params[0],params[2], params[1], true));	
	}
	
	protected void parseGSetVar(String line, int param_start)
	{
		cutSpriteChain();
		
		line = discardComment(line);
		String[] params = getParams(line, param_start);

		if (params[0].equals("~") && params[1].equals("~"))
		{
			iset.addInstruction(new ClearLocalVariablesInstruction());
			return;
		}
			
		// Same as setvar, except the last argument is false.
		iset.addInstruction(new SetVariableInstruction(params[0],params[2], params[1], false));	
	}
	
	protected void parseFi()
	{
		// Pops the number pushed by the matching if; an fi with no open if makes Stack.pop throw
		// EmptyStackException.
		iset.addLabel("IF"+ if_stack.pop() +"_END");
		tb_dirty = true;
	}
	
	protected void parseIf(String line, int param_start)
	{
		line = discardComment(line);
		String[] params = getParams(line, param_start);
						
		tb_dirty = true;
		
		int num = label_num;
		if_stack.push(num);
		++label_num;
		
		String label1 = "IF" + num +"_START";
		String label2 = "IF" + num +"_END";
		
		// For "if x == 1" this emits CompareInstruction("x", "==", "1", "IF0_START"). IF0_START is
		// placed just after an unconditional goto to IF0_END, so the body runs only when the
		// compare branches to IF0_START.
		iset.addInstruction(new CompareInstruction(params[0], params[1], params[2], label1));
		iset.addInstruction(new GotoInstruction(label2));
		iset.addLabel(label1);
	}
	
	protected void parseMusic(String line, int param_start)
	{
		cutSpriteChain();
		
		line = discardComment(line);
		String param = line.substring(param_start).trim();
		
		// Playing music always stops the current track first, so "music ~" only stops it.
		iset.addInstruction(new StopMusicInstruction());
		if (param.equals("~"))
			return;
		
		iset.addInstruction(new PlayMusicInstruction(param, true));
	}
	
	protected void parseSound(String line, int param_start)
	{
		cutSpriteChain();
		
		line = discardComment(line);
		String[] params = getParams(line, param_start);
		
		if (params[0].equals("~"))
		{
			iset.addInstruction(new StopAllSoundsInstruction());
			return;
		}
		
		int loop = 0;
		int channel = 0;
		
		// The second parameter is the loop count. A negative count sends the sound to channel 1
		// and skips the stop, so "sound a.wav -1" plays on channel 1 alongside channel 0.
		if (params.length>1)
		{
			loop = Integer.parseInt(params[1]);
			if (loop < 0)
			{
				System.out.println("CHANNEL 1 NEWS");
				channel = 1;
			}
		}
			
		if (channel == 0)
			iset.addInstruction(new StopSoundChannelInstruction(0));
		iset.addInstruction(new PlaySoundInstruction(params[0], channel, loop));
	}
	
	protected void parseText(String line, int param_start)
	{
		cutSpriteChain();
		
		String text = line.substring(param_start).trim();
		// A bare "text " shows a single space and does not wait for input.
		if (text.length() == 0)
		{
			//Blank text instruction
			iset.addInstruction(new AnimatedTextInstruction(" ", "default", 15.0f));
			return;
		}
		else if (text.equals("~"))
		{
			// Ignored
			return;
		}
		else if (text.equals("!"))
		{
			// Ignored
			return;
		}
		
		showTB();
		
		boolean noclick = false;
		// For example "text @Hi" prints "Hi" and continues without a wait; any other text waits
		// after printing.
		if (text.startsWith("@"))
		{ // @ is text insta-print
			noclick = true;
			text = text.substring(1);
		}
		
		iset.addInstruction(new AnimatedTextInstruction(text, "default", 15.0f));
		if (!noclick)
			iset.addInstruction(new WaitInstruction());
		
	}
	
	private void hideTB()
	{
		// Emits the hide only when the box may be showing or its state is unknown, and records
		// that it is now hidden.
		if (!tb_hidden || tb_dirty)
		{
			tb_hidden = true;
			iset.addInstruction(new HideTextboxInstruction());
			tb_dirty = false;
		}
	}
	
	private void showTB()
	{
		// The mirror of hideTB: it emits the show only when the box may be hidden or its state is
		// unknown.
		if (tb_hidden || tb_dirty)
		{
			tb_hidden = false;
			iset.addInstruction(new ShowTextboxInstruction());
			tb_dirty = false;
		}
	}
}
