/*
 * Joypad with no pusher and slot -1 that ignores updates and always reports state 0.
 */
package com.dalvelor.anyyes.joypads;

import com.dalvelor.anyyes.NESJoypad;

public class NESNullJoypad extends NESJoypad {

	public NESNullJoypad() {
		super(null, -1);
	}
	
	@Override
	public void update(float delta) {
		
	}
	
	@Override
	public int getCurrentState() { return 0; }
}
