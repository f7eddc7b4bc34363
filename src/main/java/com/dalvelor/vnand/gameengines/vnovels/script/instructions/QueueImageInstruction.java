/*
 * When executed, creates a SpriteAsset for the name, has the novel position it at x and y, and
 * then queues it on the current screen's sprites.
 */
package com.dalvelor.vnand.gameengines.vnovels.script.instructions;

import com.dalvelor.vnand.VNAnd;
import com.dalvelor.vnand.gameengines.vnovels.script.VNInstruction;
import com.dalvelor.vnand.screens.VNScreen;
import com.dalvelor.vnand.utils.assethandling.assets.SpriteAsset;

/**
 * Queues up an image at the specified position
 * 
 *
 */
public class QueueImageInstruction extends VNInstruction
{
    String name;
    float x;
    float y;
    
    public QueueImageInstruction(String name, float x, float y)
    {
        this.name = name;
        this.x = x;
        this.y = y;
    }
    
	@Override
	public void execute()
	{
		// A new asset is made on every execution, so running this twice through a jump queues two
		// separate sprites.
		SpriteAsset asset = new SpriteAsset(name);
		((VNScreen) VNAnd.current_screen).vn.positionImage(asset, x, y);
		((VNScreen) VNAnd.current_screen).sprites.queueSprite(asset);
	}

	@Override
	protected void init()
	{
		
	}
	
	/**
	 * Not reported; the reported location stays put.
	 */
	@Override
	public boolean report()
	{
		return false;
	}
}
