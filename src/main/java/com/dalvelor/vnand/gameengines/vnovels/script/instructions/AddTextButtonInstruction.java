/*
 * Script instruction that, each time it runs, creates a TextButton from its stored text, font,
 * position and action and adds it to the current VNScreen's buttons. It keeps the default
 * report(), so running it updates the reported location.
 */
package com.dalvelor.vnand.gameengines.vnovels.script.instructions;

import com.dalvelor.vnand.VNAnd;
import com.dalvelor.vnand.actors.IButtonAction;
import com.dalvelor.vnand.actors.VNButton;
import com.dalvelor.vnand.actors.buttons.TextButton;
import com.dalvelor.vnand.gameengines.vnovels.script.VNInstruction;
import com.dalvelor.vnand.screens.VNScreen;

/**
 * This adds a VNButton that is regarded as a TextButton
 * 
 *
 */
public class AddTextButtonInstruction extends VNInstruction
{
	public String text;
	public String font;
	public IButtonAction action;
	public float x;
	public float y;
	
	/**
	 * Leaves every field at its default; the caller must fill the public fields before execute
	 * runs.
	 */
	public AddTextButtonInstruction()
	{
	
	}
	
	public AddTextButtonInstruction(String text, String font, IButtonAction action, float x, float y)
	{
		this.text = text;
		this.font = font;
		this.x = x;
		this.y = y;
		this.action = action;
	}
	
	@Override
	public void execute()
	{
		// The cast assumes the current screen is a VNScreen; this instruction is passed along with
		// the button.
		TextButton button = new TextButton(text, font, x, y, VNButton.ButtonPositionMode.POSITION_TEXT, makeAction());
		((VNScreen)VNAnd.current_screen).buttons.addButton( button, this);
	}

	@Override
	protected void init()
	{
		
	}

	/**
	 * Hands back the stored action unchanged.
	 */
	private IButtonAction makeAction()
	{
		return action;
	}
}
