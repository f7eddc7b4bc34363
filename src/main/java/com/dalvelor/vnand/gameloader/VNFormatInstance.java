/*
 * Base for a recognised game of one format. It holds the game's file or folder and a display name
 * for the format, and leaves launching, thumbnails and title lookup to each format.
 */
package com.dalvelor.vnand.gameloader;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.dalvelor.vnand.VNAnd;

public abstract class VNFormatInstance {
	

	
	protected FileHandle fh;
	protected String format_name;
	
	public VNFormatInstance(FileHandle fh, String format_name){
		this.fh = fh;
		this.format_name = format_name;
	}
	
	public String getFormatName(){
		return format_name;
	}
	
	public  abstract void activate(VNAnd vnand, SpriteBatch batch);
	
	public abstract Sprite getThumbnail();

	public abstract void cacheThumbnail();

	public abstract String getGameName();


	
}
