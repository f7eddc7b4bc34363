/*
 * Abstracts a music track: loading from a file handle, playback control, looping, volume and
 * release.
 */
package com.dalvelor.vnand.gameengines.vnovels;

import com.badlogic.gdx.files.FileHandle;

public interface VNMusic
{
	public boolean isLooping();

	public void setLooping(boolean looping);

	public void play();

	public void pause();

	public void stop();

	public void release();

	public boolean isPlaying();

	public void setVolume(float volume);

	public void load(FileHandle file);
}
