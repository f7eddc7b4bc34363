package com.dalvelor.vnand.gameengines.vnovels.script.instructions;

import com.dalvelor.vnand.VNAnd;
import com.dalvelor.vnand.gameengines.vnovels.script.VNInstruction;
import com.dalvelor.vnand.screens.VNScreen;

/**
 * This displays the text in the provided amount of characters per second
 * 
 *
 */
public class AnimatedTextInstruction extends VNInstruction
{
	String text;
	float chars_per_sec;
	
	/**
	 * font is accepted but not kept.
	 */
	public AnimatedTextInstruction(String text, String font, float chars_per_sec) // font is currently unused
	{
		this.text = text;
		this.chars_per_sec = chars_per_sec;
	}
	
	@Override
	public void execute()
	{
		((VNScreen)VNAnd.current_screen).text.addAnimatedText(text, chars_per_sec);
	}

	@Override
	protected void init()
	{
		
	}

}
