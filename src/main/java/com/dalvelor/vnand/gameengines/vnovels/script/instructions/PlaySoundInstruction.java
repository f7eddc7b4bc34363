/*
 * Plays a sound. init runs when the instruction is added and registers a SoundAsset under the name
 * in the current screen's sounds. execute passes that asset, the channel and the loop value
 * unchanged to the screen's audio.
 */
package com.dalvelor.vnand.gameengines.vnovels.script.instructions;

import com.dalvelor.vnand.VNAnd;
import com.dalvelor.vnand.gameengines.vnovels.script.VNInstruction;
import com.dalvelor.vnand.screens.VNScreen;
import com.dalvelor.vnand.utils.assethandling.assets.SoundAsset;

public class PlaySoundInstruction extends VNInstruction
{
	String name;
	SoundAsset asset;
	int loop;
	int channel;
	
	public PlaySoundInstruction(String name, int channel, int loop)
	{
		this.name = name;
		this.loop = loop;
		this.channel = channel;
	}
	
	@Override
	public void init()
	{
		asset = new SoundAsset(name);
		((VNScreen)VNAnd.current_screen).assets.sounds.addAsset(name, asset);
	}
	
	/**
	 * Unlike the music instruction, no loadOnly call is made here before playing.
	 */
	@Override
	public void execute()
	{
		((VNScreen)VNAnd.current_screen).audio.playSound(asset.getAsset(), channel, loop);
	}

	@Override
	public boolean report()
	{
		return false;
	}
}
