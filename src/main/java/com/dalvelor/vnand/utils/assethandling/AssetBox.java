package com.dalvelor.vnand.utils.assethandling;

import java.util.HashMap;

/**
 * Name-keyed collection of assets that can be loaded and unloaded together.
 */
public class AssetBox {
	private HashMap<String, Asset<?>> assets;
	
	public AssetBox() {
		assets = new HashMap<String, Asset<?>>();
	}
	
	/**
	 * Adds the asset with a specified name, if possible.
	 * 
	 * @param name - name of the asset to be added.
	 * @param asset - The asset
	 */
	public void addAsset(String name, Asset<?> asset) {
		// The first asset added under a name wins; later ones with that name are ignored.
		if (!assets.containsKey(name))
			assets.put(name, asset);
	}
	
	/**
	 * Gets a specified asset. Could be null.
	 * 
	 * @param name - name of the asset to get.
	 * @return The asset if it's there.
	 */
	public Asset<?> getAsset(String name) {
		return assets.get(name);
	}
	
	/**
	 * Loads an asset if possible.
	 * 
	 * @param name - name of the asset to load.
	 */
	public void loadAsset(String name) {
		// An unknown name throws NullPointerException here, as does unloadAsset.
		assets.get(name).loadAsset();
	}
	
	/**
	 * Unloads an asset if possible.
	 * 
	 * @param name - name of the asset to unload
	 */
	public void unloadAsset(String name) {
		assets.get(name).unloadAsset();
	}
	
	/**
	 * Loads all assets.
	 */
	public void loadAllAssets() {
		for (String s : assets.keySet() )
			assets.get(s).loadAsset();
	}
	
	/**
	 * Unloads all assets.
	 */
	public void unloadAllAssets() {
		for (String s : assets.keySet())
			assets.get(s).unloadAsset();
	}
	
	/**
	 * Unloads all assets but the given name. 
	 * 
	 * @param name - name of asset to be exempt
	 */
	public void unloadAllBut(String name) {
		for (String s : assets.keySet()) {
			if (s.equals(name))
				continue;
			assets.get(s).unloadAsset();
		}
	}
	
	/**
	 * Loads the asset with the given name, unloading everything else.
	 * 
	 * @param name - name of asset to be retained
	 */
	public void loadOnly(String name) {
		for (String s : assets.keySet()) {
			// The asset named here is loaded; if the name is absent, everything is simply
			// unloaded.
			if (s.equals(name))
				assets.get(s).loadAsset();
			else
				assets.get(s).unloadAsset();
		}
	}
}
