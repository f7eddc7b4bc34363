/*
 * Joypad tied to a pusher and slot. update is empty, so all other behavior comes from NESJoypad.
 */
package com.dalvelor.anyyes.joypads;

import com.dalvelor.anyyes.IJoypadPusher;
import com.dalvelor.anyyes.NESJoypad;

public class NESController extends NESJoypad {
	
	public NESController(IJoypadPusher pusher, int slot) {
		super(pusher, slot);
	}
	
	@Override
	public void update(float delta) {};
}
