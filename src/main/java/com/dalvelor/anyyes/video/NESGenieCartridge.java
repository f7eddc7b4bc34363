package com.dalvelor.anyyes.video;

import com.dalvelor.anyyes.cartridges.NESGameCartridge;

/**
 * Holds the game cartridge inserted into the Game Genie.
 */
public class NESGenieCartridge {
	/**
	 * Nothing here assigns it, so it stays null until a caller sets it.
	 */
	public NESGameCartridge insertedCartridge;
}
