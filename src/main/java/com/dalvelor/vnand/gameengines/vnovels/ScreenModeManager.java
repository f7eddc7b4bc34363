package com.dalvelor.vnand.gameengines.vnovels;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * A class to robustly handle keeping track of screen modes when checked from multiple places or modified.
 * 
 * 
 */
public class ScreenModeManager
{
	/**
	 * mode_list keeps insertion order for cycling, and modes gives lookup by name.
	 */
	private HashMap<String, ScreenMode> modes = new HashMap<String, ScreenMode>();
	private ArrayList<String> mode_list = new ArrayList<String>();
	private int current_mode = 0;

	public void addMode(ScreenMode mode)
	{
		// A duplicate name replaces the map entry but adds a second list entry, so the list and
		// the map can differ in size.
		this.modes.put(mode.name, mode);
		mode_list.add(mode.name);
	}

	public Set<String> getModeSet()
	{
		return this.modes.keySet();
	}

	public ScreenMode setScreenMode(String mode_name)
	{
		// An unknown name gives index -1, and the next read then throws.
		current_mode = mode_list.indexOf(mode_name);
		return getCurrentScreenMode();
	}

	public ScreenMode previousScreenMode()
	{
		current_mode--;
		// Wrapping uses the list size, so every list entry is reached.
		if (current_mode < 0)
			current_mode = mode_list.size() - 1;
		return getCurrentScreenMode();
	}

	public ScreenMode nextScreenMode()
	{
		current_mode++;
		if (current_mode >= mode_list.size())
			current_mode = 0;
		return getCurrentScreenMode();
	}

	public ScreenMode getCurrentScreenMode()
	{
		return modes.get(mode_list.get(current_mode));
	}
}
