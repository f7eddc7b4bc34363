/*
 * Loads its sprite from the current VNScreen, passing "foreground" where BackgroundAsset passes
 * "background"; positioning and disposal come from ImageAsset.
 */
package com.dalvelor.vnand.utils.assethandling.assets;

import com.dalvelor.vnand.VNAnd;
import com.dalvelor.vnand.gameengines.vnovels.VNSprite;
import com.dalvelor.vnand.screens.VNScreen;

public class SpriteAsset extends ImageAsset {
	
	public SpriteAsset(String name) {
		super(name);
	}

	@Override
	protected VNSprite impl_loadAsset() {
		return ((VNScreen)VNAnd.current_screen).vn.getImage(this.name, "foreground");
	}
}
