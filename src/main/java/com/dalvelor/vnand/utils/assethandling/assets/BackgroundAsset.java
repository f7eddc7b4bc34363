package com.dalvelor.vnand.utils.assethandling.assets;

import com.dalvelor.vnand.VNAnd;
import com.dalvelor.vnand.gameengines.vnovels.VNSprite;
import com.dalvelor.vnand.screens.VNScreen;

/**
 * An image that will be used as a background.
 *
 */
public class BackgroundAsset extends ImageAsset {

	public BackgroundAsset(String name) {
		super(name);
	}

	@Override
	protected VNSprite impl_loadAsset() {
		// Requires the current screen to be a VNScreen, otherwise a ClassCastException is thrown.
		return ((VNScreen)VNAnd.current_screen).vn.getImage(this.name, "background");
	}
}
