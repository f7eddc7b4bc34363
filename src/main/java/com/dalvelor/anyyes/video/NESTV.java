/*
 * Passes NES frames to a subclass's submitNESFrameImpl, but only those marked dirty that survive
 * the frame-skip count. Other frames are returned unchanged.
 */
package com.dalvelor.anyyes.video;

public abstract class NESTV {
	int current_frame = 0;
	int frame_skip; 
	
	public void setFrameSkip(int frames) {
		frame_skip = frames;
	}
	
	public int getFrameSkip() {
		return frame_skip;
	}
	
	public int[] submitNESFrame(int[] palette_data, boolean dirty) {
		if(!dirty)
			return palette_data;
		// Only dirty frames advance the counter. With frame_skip 2, the 3rd, 6th and 9th dirty
		// frames go through.
		if(++current_frame % (frame_skip+1) != 0)
			return palette_data;
		return submitNESFrameImpl(palette_data);
	}
	
	public abstract int[] submitNESFrameImpl(int[] palette_data);
	
	public abstract void drawFrame();
	
	public void onAttach() {
		
	}
	
	public void onDetach() {
		
	}
	
}
