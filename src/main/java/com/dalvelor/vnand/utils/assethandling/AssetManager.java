package com.dalvelor.vnand.utils.assethandling;

/**
 * The complete asset manager.
 * 
 * Dispatches the necessary unloads of specific collections of assets.
 *
 */
public class AssetManager {
	
	public AssetBox sounds;
	public AssetBox music;
	
	public AssetManager() {
		this.sounds = new AssetBox();
		this.music = new AssetBox();
	}
	
	/**
	 * Only sounds and music are managed here; images and fonts are unloaded elsewhere.
	 */
	public void unloadAll() {
		sounds.unloadAllAssets();
		music.unloadAllAssets();
	}
}
