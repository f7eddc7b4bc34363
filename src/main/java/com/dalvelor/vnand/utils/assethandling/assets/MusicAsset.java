/*
 * Loads a VNMusic from the current screen, which must be a VNScreen or the cast throws.
 */
package com.dalvelor.vnand.utils.assethandling.assets;

import com.dalvelor.vnand.VNAnd;
import com.dalvelor.vnand.gameengines.vnovels.VNMusic;
import com.dalvelor.vnand.screens.VNScreen;
import com.dalvelor.vnand.utils.assethandling.Asset;

public class MusicAsset extends Asset<VNMusic> {

	public MusicAsset(String name) {
		super(name);
	}

	@Override
	protected VNMusic impl_loadAsset() {
		return ((VNScreen)VNAnd.current_screen).vn.getMusic(this.name);
	}
	
	/**
	 * Releases the music before dropping it.
	 */
	@Override
	public void unloadAsset() {
		// This override does the whole unload itself: the music is released here, so the empty
		// impl_unloadAsset hook is not used.
		if (is_loaded) {
			if (asset != null)
				asset.release();
			asset = null;
			is_loaded = false;
		}
	}

	@Override
	protected void impl_unloadAsset() {
	}
}
