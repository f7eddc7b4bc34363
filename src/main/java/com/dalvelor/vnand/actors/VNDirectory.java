/*
 * Menu entry for a folder that enters its FileHandle when activated and always shows the folder
 * sprite.
 */
package com.dalvelor.vnand.actors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.dalvelor.vnand.VNAnd;
import com.dalvelor.vnand.screens.GameMenuScreen;
import com.dalvelor.vnand.utils.text.VNFont;

public class VNDirectory extends VNEntry {

	public FileHandle fh;
	
	public VNDirectory(String name, FileHandle fh, VNFont font, GameMenuScreen screen) {
		// Weight 0 places directories after the Back entry (-1) and before games (1) under
		// ALPHABETIZE.
		init(name, screen, font, "", 0);
		
		this.fh = fh;
	}

	@Override
	public void activate(VNAnd vnand, SpriteBatch batch) {
		screen.enterDirectory(fh);
	}

	@Override
	public void cacheThumbnail() {
	}

	@Override
	protected Sprite getThumbnail() {
		Texture t = new Texture(Gdx.files.internal("sprites/folder.png"));
		return new Sprite(t);
	}
}
