/*
 * Loads a libGDX Sound from the current screen, which must be a VNScreen or the cast throws.
 */
package com.dalvelor.vnand.utils.assethandling.assets;

import com.badlogic.gdx.audio.Sound;
import com.dalvelor.vnand.VNAnd;
import com.dalvelor.vnand.screens.VNScreen;
import com.dalvelor.vnand.utils.assethandling.Asset;

public class SoundAsset extends Asset<Sound> {

	public SoundAsset(String name) {
		super(name);
	}

	@Override
	protected Sound impl_loadAsset() {
		return ((VNScreen)VNAnd.current_screen).vn.getSound(this.name);
	}
	
	/**
	 * Disposes the sound before dropping it.
	 */
	@Override
	public void unloadAsset() {
		if (is_loaded) {
			// Disposing here replaces the base unload path, so the empty impl_unloadAsset is not
			// called.
			if (asset != null)
				asset.dispose();
			asset =null;
			is_loaded=false;
		}
	}
	
	@Override
	protected void impl_unloadAsset() {}
}
