package com.dalvelor.vnand.utils.assethandling;

/**
 * This is the baseclass for an asset.
 * 
 * If an asset is not loaded when an asset retrieve is requested, the asset will simply be
 * loaded and the asset.asset will be returned. Though you should absolutely make sure such
 * calls are a minimum.
 * 
 * Can be thought of as a small abstraction for holding an object.
 * 
 * @param <T> - The type of the held asset.
 */
public abstract class Asset<T> {
	/**
	 * The internal asset held by the Asset. Could be null
	 * if the asset is unloaded.
	 */
	protected T asset;
	
	/**
	 * The name of the asset, for file retrieval.
	 */
	public String name;
	
	/**
	 * How much space the asset takes up, for memory conversation.
	 * 
	 * This is not yet used.
	 */
	public int size;
	
	/**
	 * Whether the asset is currently loaded.
	 */
	public boolean is_loaded;
	
	/**
	 * Assets start unloaded; the held object is created lazily on first load or get.
	 */
	public Asset(String name) {
		this.name = name;
		is_loaded = false;
	}
	
	/**
	 * Loads the asset, if the asset is not loaded.
	 */
	public void loadAsset() {
		if (!is_loaded) {
			// impl_loadAsset runs at most once per loaded state; a null result still counts as
			// loaded.
			asset = impl_loadAsset();	
			is_loaded = true;
		}
	}
	
	/**
	 * Unloads the asset, if the asset is loaded.
	 */
	public void unloadAsset() {
		if (is_loaded) {
			// Releases the held object through the subclass's hook before dropping it.
			impl_unloadAsset();
			asset = null;
			is_loaded = false;
		}
	}
	
	/**
	 * Implementation-specific release of the held asset.
	 */
	protected abstract void impl_unloadAsset();
	protected abstract T impl_loadAsset();
	
	/**
	 * Never returns an unloaded state; it forces a load on demand.
	 */
	public T getAsset() {
		if (!is_loaded)
			loadAsset();
		return asset;
	}
}
