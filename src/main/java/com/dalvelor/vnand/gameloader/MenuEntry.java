/*
 * Declares the single action an item in a menu performs when it is chosen.
 */
package com.dalvelor.vnand.gameloader;

public interface MenuEntry {
	
	public void activate();
	
}
