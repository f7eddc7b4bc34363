package com.dalvelor.vnand.gameengines.vnovels;

import java.util.HashMap;

/**
 * This class is an interface to a hashmap that keeps or is tied to permanent settings. It can chain to others to temporarily
 * change settings or provide a stackframe when a new "object" is instated, so it can be easily removed and the settings it
 * overwrote redirected to the stackframe below.
 * 
 * 
 */
public class VNSettings
{
	/**
	 * Reads and writes go to the deepest child that exists, and lower levels are only read
	 * through.
	 */
	HashMap<String, Float> settings = new HashMap<String, Float>();
	private VNSettings child;

	public boolean hasSetting(String setting)
	{
		// The child chain is checked before this level, so a child's value hides the same key
		// here.
		if (this.child != null && this.child.hasSetting(setting))
		{
			return true;
		}
		return settings.containsKey(setting);
	}

	public float getSetting(String setting)
	{
		if(this.child!=null && this.child.hasSetting(setting)){
			return this.child.getSetting(setting);
		}
		if (this.settings.containsKey(setting))
		{
			return this.settings.get(setting);
		}
		else
		{
			// A missing key throws rather than giving a default, so check with hasSetting first.
			throw new RuntimeException("NO Setting \"" + setting + "\" FOUND IN SETTINGS CHAIN");
		}
	}

	public void setSetting(String setting, float value)
	{
		// Writes always land at the bottom of the chain and vanish when that child is detached.
		if (this.child != null)
		{
			this.child.setSetting(setting, value);
		}
		else
		{
			this.settings.put(setting, value);
		}
		
	}

	public void addChild(VNSettings child)
	{
		// Replaces any existing child, dropping its whole chain below.
		this.child = child;
	}

	public VNSettings detachChild()
	{
		VNSettings ch = this.child;
		this.child = null;
		return ch;
	}

	public VNSettings getBottomChild()
	{
		if (this.child != null)
			return this.child.getBottomChild();
		return this;
	}
	
	/**
	 * Meant to be overwritten if settings should be saved/loaded from text files.
	 */
	public void save(){
		
	}
}
