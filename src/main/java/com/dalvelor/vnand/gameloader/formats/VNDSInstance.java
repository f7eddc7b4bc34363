/*
 * Represents a VNDS-style folder game and is shared by both VNDS recognizers, which differ only in
 * the format name. Activation runs the folder through VisualNovelVNAnd on a new screen. The
 * thumbnail comes from the folder's thumbnail.png, and the title from the "title" key of info.txt.
 */
package com.dalvelor.vnand.gameloader.formats;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.dalvelor.util.config.INILoader;
import com.dalvelor.vnand.VNAnd;
import com.dalvelor.vnand.gameengines.vnovels.VisualNovelVNAnd;
import com.dalvelor.vnand.gameloader.VNFormatInstance;
import com.dalvelor.vnand.screens.VNScreen;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.HashMap;

public class VNDSInstance extends VNFormatInstance {
	public VNDSInstance(FileHandle fh, String type_name) {
		super(fh, type_name);
	}

	@Override
	public void activate(VNAnd vnand, SpriteBatch batch) {
		VNScreen vns = new VNScreen(vnand, batch);
		vns.setVisualNovel(new VisualNovelVNAnd(fh));
		vnand.startNewFormat(vns);
	}
	

	@Override
	public Sprite getThumbnail() {
		Texture texture = new Texture(fh.child("thumbnail.png"));
		texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		return new Sprite(texture);
	}
	

	@Override
	public void cacheThumbnail() {
		//Do nothing
		
	}
	
	@Override
	public String getGameName(){
		FileHandle f = fh.child("info.txt");
		HashMap<String,String> data;
		try {
			BufferedReader reader = new BufferedReader(f.reader());
			data = INILoader.loadBasicINI(reader);
			reader.close();
		} catch (IOException e) {
			// A read failure becomes an unchecked exception that names the folder, rather than an
			// empty title.
			throw new RuntimeException("Could not get game title of " + fh.path());
		}
		// Null if info.txt has no title key.
		return data.get("title");
	}

}
