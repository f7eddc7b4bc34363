/*
 * Plays emulator audio on a background thread through a 44100 Hz mono libGDX device, reusing a
 * fixed set of float buffers. init fills buffer_pool. playAudio queues a filled buffer on sound_q
 * and returns a spare one to fill next, and the thread writes each queued buffer and returns it to
 * the pool. Call init before playAudio and start the thread once with play. stop interrupts it,
 * which disposes the device.
 */
package com.dalvelor.anyyes.gdx.anyyes;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.AudioDevice;
import com.dalvelor.anyyes.INESSpeaker;

import java.util.concurrent.LinkedBlockingQueue;

public class NESSpeaker implements INESSpeaker {
	final Thread player_thread;
	
	final AudioDevice audio;
	public static final int INTERP_SIZE = 2;
	
	int buffer_size;
	float last_val;
	
	final LinkedBlockingQueue<float[]> buffer_pool;
	
	final LinkedBlockingQueue<float[]> sound_q;
	
	boolean playing = false;
	
	public NESSpeaker() {
		sound_q = new LinkedBlockingQueue<float[]>();
		buffer_pool = new LinkedBlockingQueue<float[]>();
		audio = Gdx.audio.newAudioDevice(44100, true);
		player_thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if(!player_thread.isInterrupted()) {
						float[] next = null;
						while(true) {
							next = sound_q.take();
							audio.writeSamples(next, 0, next.length);
							buffer_pool.put(next);
						}
					}
				} catch (InterruptedException e) {
					audio.dispose();
					return;
				}
				audio.dispose();
			}
		});
	}
	
	@Override
	public void init(int buffer_size) {
		this.buffer_size = buffer_size;
		int pool_size = Gdx.app.getType() == Application.ApplicationType.Android ? 5 : 3;
		for(int i = 0; i < pool_size; i++) {
			float[] b = new float[buffer_size];
			buffer_pool.add(b);
		}
	}

			
	@Override
	public final float[] playAudio(float[] buffer) {
		float[] cbuf = buffer_pool.poll();
		// When no spare buffer is free, the input is not queued and is handed back for reuse, so
		// that block of samples is dropped.
		if(cbuf == null) {
			return buffer;
		}
		try {
			sound_q.put(buffer);
		} catch (Exception e) {
		}
		return cbuf;
	}
	
	public void play() {
		playing = true;
		player_thread.start();
	}
	
	public void stop() {
		playing = false;
		player_thread.interrupt();
	}
}
