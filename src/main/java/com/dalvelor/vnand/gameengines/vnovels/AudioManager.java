package com.dalvelor.vnand.gameengines.vnovels;

import com.badlogic.gdx.audio.Sound;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This class is used to consolidate and simplify tracking data for playing sounds and music.
 * 
 * 
 */
public class AudioManager
{
	public VNMusic current_music = null;
	public boolean music_looping;
	public String music_loc = null;
	public HashMap<Integer, ArrayList<Sound>> playing_sounds = new HashMap<Integer, ArrayList<Sound>>();

	private static final int WaitLimit = 1000; // maximum of 1000 tries to play
	private static final int ThrottleMs = 100; // throttle number of loops to 10 per second

	
	/**
	 * The sound is recorded under its channel even when every play attempt failed, so
	 * stopSoundChannel still stops it.
	 */
	public void playSound(Sound sound, int channel, int loop)
	{
		System.out.println("CHANNEL " + channel);
		if (sound == null)
			return;
		
		checkedPlay(sound,1.0f,loop);
		
		if (!this.playing_sounds.containsKey(channel))
			this.playing_sounds.put(channel, new ArrayList<Sound>());
		
		this.playing_sounds.get(channel).add(sound);
	}
	
	//Performs a straight play() or loop() request but attempts to wait for success, since newly loaded sounds
	//can't be played for some reason for a time after loading 
	protected long checkedPlay(Sound sound, float volume, int loop){
		int waitCounter=0;
		long soundId = 0;
		boolean ready = false;
		while(!ready && waitCounter<WaitLimit){
			// A negative loop loops the sound at its own volume, and any other value plays it once
			// at the given volume.
			if(loop < 0)
				soundId = sound.loop();
			else
				soundId = sound.play(volume);
			ready = !(soundId == -1); //id of -1 means the sound was not playing
			waitCounter++;
			try {
				Thread.sleep(ThrottleMs);
			} catch (InterruptedException e) {}
		}
		return soundId;
	}
	
	public void stopAllSounds(){
		for(int key:playing_sounds.keySet()){
			stopSoundChannel(key);
		}
	}

	public void stopSoundChannel(int channel)
	{
		if (!this.playing_sounds.containsKey(channel))
			return;
		System.out.println("Stop channel "+channel);
		// Stops every instance of each listed Sound, not only the one started here.
		for (Sound s : this.playing_sounds.get(channel))
			s.stop();
		
		this.playing_sounds.get(channel).clear();
	}
	
	public void playMusic(VNMusic music, String loc, boolean looping)
	{
		// Any current music is stopped before a null check, so passing null just silences the
		// music.
		this.stopMusic();
		if (music == null)
			return;
		music.play();
		// Looping is set after play, on music already playing.
		music.setLooping(looping);
		this.current_music = music;
		this.music_loc = loc;
		music_looping = looping;
	}

	public void stopMusic()
	{
		try
		{
			if (this.current_music != null && current_music.isPlaying())
			{
				current_music.stop();
			}
		}
		catch (NullPointerException e)
		{

		}
		// The fields are cleared even when stop was skipped because the music was not playing.
		this.music_loc = null;
		this.current_music = null;
	}
	
	public void stopAllAudio(){
		this.stopMusic();
		this.stopAllSounds();
	}
}
