/*
 * Builds a VNFont lazily from settings stored by a setData overload, which must be called before
 * the first load. impl_loadAsset picks a stored BitmapFont first, then a TTF with a FreeType
 * parameter, and otherwise a TTF with plain height and width.
 */
package com.dalvelor.vnand.utils.assethandling.assets;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.dalvelor.vnand.utils.assethandling.Asset;
import com.dalvelor.vnand.utils.text.VNFont;

public class FontAsset extends Asset<VNFont> {
	private FileHandle ttf;
	private int height;
	private int width;
	private int supersample;
	private BitmapFont bitmap;
	private FreeTypeFontGenerator.FreeTypeFontParameter param;
	
	public FontAsset(String name) {
		super(name);
	}
	
	public void setData(FileHandle ttf, int width, int supersample, FreeTypeFontGenerator.FreeTypeFontParameter param) {
		this.ttf = ttf;
		this.width = width;
		this.supersample = supersample;
		this.param = param;
	}
	
	public void setData(FileHandle ttf, int height, int width, int supersample) {
		this.ttf = ttf;
		this.height = height;
		this.width = width;
		this.supersample = supersample;
	}

	public void setData(BitmapFont font, int height, int width) {
		bitmap = font;
		this.height = height;
		this.width = width;
	}
	
	@Override
	protected void impl_unloadAsset() {}

	@Override
	protected VNFont impl_loadAsset() {
		// No overload clears the other fields, so a BitmapFont, once set, still wins after a later
		// TTF setData call.
		if (bitmap != null)
			return new VNFont(bitmap, name, height, width);
		else {
			if (param != null) {
				// This branch passes a fixed 8 and copies width onto the font afterwards.
				VNFont vn = new VNFont(ttf, name, 8, supersample, param);
				vn.width = width;
				return vn;
			} else {	
				return new VNFont(ttf, name, height, width, supersample);
			}
		}
	}

}
