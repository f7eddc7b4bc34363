/*
 * Menu entry for a detected game, delegating activation and thumbnail work to its VNFormatInstance
 * and taking its name and format label from it.
 */
package com.dalvelor.vnand.actors;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.dalvelor.vnand.VNAnd;
import com.dalvelor.vnand.gameloader.VNFormatInstance;
import com.dalvelor.vnand.screens.GameMenuScreen;
import com.dalvelor.vnand.utils.text.VNFont;

/**
 * Entry on the game selection menu
 *
 */

public class VNGame extends VNEntry {
	public VNFormatInstance format;
	FileHandle fh;
	
	public VNGame(FileHandle fh, GameMenuScreen screen, VNFont font, VNFormatInstance format) {
		// Assigned before init because init calls cacheThumbnail, which reads format.
		this.format = format;
		this.fh = fh;

		// Weight 1 sorts games after Back and directory entries.
		init(format.getGameName(), screen, font, format.getFormatName(), 1);
	}

	@Override
	public void activate(VNAnd vnand, SpriteBatch batch) {
		format.activate(vnand, batch);
	}

	@Override
	public void cacheThumbnail() {
		format.cacheThumbnail();
	}

	@Override
	protected Sprite getThumbnail() {
		return format.getThumbnail();
	}

}
