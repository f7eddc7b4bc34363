/*
 * Adapts a libGDX Music object to the VNMusic interface, passing each playback, looping, volume
 * and release call to the wrapped object. Most methods return without effect when no Music was
 * supplied, and isPlaying reports false in that case.
 */
package com.dalvelor.vnand.gameengines.vnovels.vnmusics;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.files.FileHandle;
import com.dalvelor.vnand.gameengines.vnovels.VNMusic;

/*
 * A VNMusic wrapper for a libGDX Music object
 */
public class VNNormalMusic implements VNMusic {
	
	/**
	 * The null checks below treat a missing value as having nothing to play.
	 */
	Music music;
	
	public VNNormalMusic(Music music) {
		this.music = music;
	}
	
	@Override
	public boolean isLooping() {
		return music.isLooping();
	}
	
	@Override
	public void setLooping(boolean loop) {
		if (music == null) {
			return;
		}
		music.setLooping(loop);
	}

	@Override
	public void play() {
		if (music == null){ 
			System.out.println("Skipping play because song is null");
			return;
			}
		
		music.play();
	}

	@Override
	public void pause() {
		if (music == null){ return; }
		music.pause();

	}

	@Override
	public void stop() {
		if (music == null){ return; }
		music.stop();

	}

	@Override
	public void release() {
		if (music == null){ return; }
		music.dispose();

	}

	@Override
	public boolean isPlaying() {
		if (music == null){ 
			return false;
		}
		return music.isPlaying();
	}

	@Override
	public void setVolume(float volume) {
		if (music == null){ return; }
		music.setVolume(volume);
	}

	@Override
	public void load(FileHandle fh) {
		 
		
	}
	
}
