/*
 * Classifies candidate files on a fixed-size thread pool. Each file becomes a task that asks the
 * format chooser for a match. A recognised file becomes a game entry, and an unrecognised
 * directory becomes a folder entry. Other files are dropped. Results reach the menu screen through
 * addGame, which is called from worker threads in whatever order the tasks finish.
 */
package com.dalvelor.vnand.gameloader;

import com.badlogic.gdx.files.FileHandle;
import com.dalvelor.vnand.VNGameEngine;
import com.dalvelor.vnand.actors.VNDirectory;
import com.dalvelor.vnand.actors.VNEntry;
import com.dalvelor.vnand.actors.VNGame;
import com.dalvelor.vnand.screens.GameMenuScreen;
import com.dalvelor.vnand.utils.text.VNFont;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncRecognizer { 
	final ExecutorService executor; //Executor
	VNFormatChooser chooser;
	VNFont font;
	GameMenuScreen screen;
	

	
	public class WorkerRunnable implements Runnable {
		FileHandle fh;
		
		public WorkerRunnable(FileHandle fh){
			this.fh = fh;
		}
		
		@Override
		public void run(){
			VNFormatInstance format = chooser.chooseFormat(fh);
			
			VNEntry novel = null;
			
			if (format != null){
				//We have it, let's make it then!
				novel = new VNGame(fh,screen,font,format);
			} else if (fh.isDirectory()){
				//Is this a folder without any format?
				//Make an open folder item
				novel = new VNDirectory(fh.name(),fh,font,screen);
			}
			
			if (novel != null){
				screen.addGame(novel);
			}
		}
	}
	
	public AsyncRecognizer(int worker_threads, VNFont font, GameMenuScreen screen, VNGameEngine[] engines){
		this.font = font;
		this.screen = screen;
		executor = Executors.newFixedThreadPool(worker_threads);
		chooser = new VNFormatChooser(engines);
	}

	/**
	 * Returns at once, since each file is only queued to be recognised later on a pool thread.
	 */
	public void startRecognition(ArrayList<FileHandle> files){
		for (int i = 0; i < files.size(); ++i){
			executor.execute(new WorkerRunnable(files.get(i)));
		}
	}
}
