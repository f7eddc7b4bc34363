/*
 * Represents a folder game run by the Kamishibai engine. Activation builds a screen around a
 * VisualNovelKamishibai for the folder. The thumbnail is a bundled image, and the title is read
 * from the "@name = value" line of the folder's gamefile.txt.
 */
package com.dalvelor.vnand.gameloader.formats;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.dalvelor.vnand.VNAnd;
import com.dalvelor.vnand.gameengines.vnovels.VisualNovelKamishibai;
import com.dalvelor.vnand.gameloader.VNFormatInstance;
import com.dalvelor.vnand.screens.VNScreen;

import java.io.BufferedReader;
import java.io.IOException;

public class KamishibaiInstance extends VNFormatInstance {

	public KamishibaiInstance(FileHandle fh) {
		super(fh, "Kamishibai");
	}

	@Override
	public void activate(VNAnd vnand, SpriteBatch batch) {
		VNScreen vns = new VNScreen(vnand, batch);
		vns.setVisualNovel(new VisualNovelKamishibai(fh));
		vnand.startNewFormat(vns);
	}

	@Override
	public Sprite getThumbnail() {
		// Each call loads a new texture.
		Texture t =  new Texture(Gdx.files.internal("sprites/kamishibai_thumb.png"));
		t.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		Sprite s = new Sprite(t);
		s.setOrigin(0, 0);
		s.setScale(0.403f,0.469f);
		return s;
	}

	@Override
	public void cacheThumbnail() {
		//Don't cache it
		
	}
	
	@Override
	public String getGameName(){
		FileHandle f = fh.child("gamefile.txt");
		BufferedReader reader = new BufferedReader(f.reader());
		String name = findNameLine(reader);
		try {
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return name;
	}

	private String findNameLine(BufferedReader reader) {
		while (true) {
			String line = "";
			try {
				line = reader.readLine();
			} catch (IOException e) {
				//Fail to find name
				return "";
			}
			if (line == null) {
				//End of file without a name line
				return "";
			}
			line = line.trim();
			String[] sides = line.split("=", 2);
			if (sides.length == 2 && sides[0].toLowerCase().trim().equals("@name")) {
				return sides[1].trim();
			}
		}
	}
	
	

}
