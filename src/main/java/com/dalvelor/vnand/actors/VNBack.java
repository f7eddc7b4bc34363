/*
 * Menu entry that goes up one directory level when activated, drawn with the folder sprite and no
 * thumbnail caching.
 */
package com.dalvelor.vnand.actors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.dalvelor.vnand.VNAnd;
import com.dalvelor.vnand.screens.GameMenuScreen;
import com.dalvelor.vnand.utils.text.VNFont;

public class VNBack extends VNEntry {

	public VNBack(VNFont font, GameMenuScreen screen) {
		// Weight -1 is the lowest weight used here, so ALPHABETIZE puts this entry ahead of
		// directories (0) and games (1).
		init("[Back]", screen, font, "", -1);
	}

	@Override
	public void activate(VNAnd vnand, SpriteBatch batch) {
		screen.backDirectory();
	}

	@Override
	public void cacheThumbnail() {
		// Do nothing
	}

	@Override
	protected Sprite getThumbnail() {
		System.out.println("GET BACK TN");
		
		Texture t = new Texture(Gdx.files.internal("sprites/folder.png"));
		return new Sprite(t);
	}

}
