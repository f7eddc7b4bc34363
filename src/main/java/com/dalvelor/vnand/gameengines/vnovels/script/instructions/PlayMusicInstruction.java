/*
 * Plays a music track. init runs when the instruction is added to an InstructionSet and registers
 * a MusicAsset under the name in the current screen's music assets. execute later loads that asset
 * through loadOnly and passes it, with the name and looping flag, to the screen's audio.
 */
package com.dalvelor.vnand.gameengines.vnovels.script.instructions;

import com.dalvelor.vnand.VNAnd;
import com.dalvelor.vnand.gameengines.vnovels.script.VNInstruction;
import com.dalvelor.vnand.screens.VNScreen;
import com.dalvelor.vnand.utils.assethandling.assets.MusicAsset;

public class PlayMusicInstruction extends VNInstruction
{
	String name;
	MusicAsset asset;
	boolean looping;
	
	public PlayMusicInstruction(String name, boolean looping)
	{
		this.name = name;
		this.looping = looping;
	}
	
	@Override
	public void init()
	{
		// Because this runs at add time, the current screen must already be a VNScreen while the
		// script is built.
		asset = new MusicAsset(name);
		((VNScreen)VNAnd.current_screen).assets.music.addAsset(name, asset);
	}
	
	@Override
	public void execute()
	{
		((VNScreen)VNAnd.current_screen).assets.music.loadOnly(name);
		((VNScreen)VNAnd.current_screen).audio.playMusic(asset.getAsset(), name, looping);
	}
	
	@Override
	public boolean report()
	{
		return false;
	}
}
