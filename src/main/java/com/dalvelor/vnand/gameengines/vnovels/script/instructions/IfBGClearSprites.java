package com.dalvelor.vnand.gameengines.vnovels.script.instructions;

import com.dalvelor.vnand.VNAnd;
import com.dalvelor.vnand.gameengines.vnovels.script.VNInstruction;
import com.dalvelor.vnand.screens.VNScreen;

/**
 * If the named background is not currently shown, this will fade out the current sprites on the screen
 * 
 *
 */
public class IfBGClearSprites extends VNInstruction
{
    String name;
    float fade_in_time;
    
    public IfBGClearSprites(String name)
    {
        this.name = name;
    }
    
	@Override
	public void execute()
	{
		// Sprites fade out over 0.33 seconds only when the named background is not among
		// background_locs.
		if( ! ((VNScreen) VNAnd.current_screen).background_locs.contains(name) )
		{
			((VNScreen) VNAnd.current_screen).transitionSprites(.33f, true);
		}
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
