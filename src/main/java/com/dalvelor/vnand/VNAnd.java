/*
 * Top-level libgdx game: at class load it sets default volume and text settings and counts
 * processor cores, and create builds the shared drawing objects, the temp-file manager and the
 * external vnand folder before showing the game menu. One game screen is kept in the static
 * current_screen: startNewFormat disposes any old one and shows the new one, quitGame disposes it
 * and returns to the menu, and gotoNovel shows it again. The static helpers hand out per-game
 * folders under vnand/engine_data and need create to have set vnand_root first.
 */
package com.dalvelor.vnand;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.dalvelor.vnand.gameengines.vnovels.VNMusic;
import com.dalvelor.vnand.gameengines.vnovels.VNSettings;
import com.dalvelor.vnand.screens.GameMenuScreen;
import com.dalvelor.vnand.utils.BitmapLoader;
import com.dalvelor.vnand.utils.TempFileManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class VNAnd extends Game implements ApplicationListener {

	private SpriteBatch batch;
	public ShapeRenderer shape;
	public GameMenuScreen gms;
	
	String default_base_directory;
	String[] base_directories;
	String loader_config;
	VNGameEngine[] engines;
	
	/**
	 * These statics are shared by every screen, and both constructors overwrite bitmap_loader and
	 * midi_player.
	 */
	public static BitmapLoader bitmap_loader;
	public static VNMusic midi_player;
	public static Screen current_screen;
	public static TempFileManager temp_files;
	public static FileHandle vnand_root;
	public static VNSettings settings = new VNSettings();
	public static Skin skin;
	public static int cores;
	
	static {
		settings.setSetting("sound_volume", 1.0f);
		settings.setSetting("music_volume", 1.0f);
		settings.setSetting("overall_volume", 1.0f);
		settings.setSetting("text_lines", 11.0f);
		settings.setSetting("text_speed", 33.0f);
		cores = Runtime.getRuntime().availableProcessors();
	}
	
	public VNAnd(String default_base_directory, String loader_config, BitmapLoader bml, VNMusic midi, VNGameEngine[] engines){
		bitmap_loader = bml;
		midi_player = midi;
		this.default_base_directory = default_base_directory;
		this.base_directories = base_directories;
		this.loader_config = loader_config;
		this.engines = engines;
	}
	
	public VNAnd(String default_base_directory, String loader_config, VNGameEngine[] engines){
		// Without a loader or player the statics are set to null, even if an earlier instance had
		// set them.
		bitmap_loader = null;
		midi_player = null;
		this.default_base_directory = default_base_directory;
		this.loader_config = loader_config;
		this.engines = engines;
	}
	
	public void init(){
		// The skin is loaded once and kept for later calls.
		if (skin == null)
			skin = new Skin(Gdx.files.internal("skins/default/uiskin.json"));
		Gdx.app.debug("", "Cores: " + cores);
	}
	
	@Override
	public void create () {
		System.out.println("Gdx version 1.9.5");
		batch = new SpriteBatch();
		shape = new ShapeRenderer();
		temp_files = new TempFileManager(Gdx.files.external("vnand/temp/"));

		vnand_root = Gdx.files.external("vnand");
		vnand_root.mkdirs();
		
		gms = new GameMenuScreen(default_base_directory, loader_config, batch, shape, this, engines);
		setScreen(gms);
	}

	public void clearGames(){
		if (current_screen != null){
			// The game screen is disposed before it is dropped; the menu screen gms is left alone.
			current_screen.dispose();
			current_screen = null;
		}
	}

	public void quitGame(){
		clearGames();
		setScreen(gms);
	}

	public void startNewFormat(Screen screen){
		clearGames();
		current_screen = screen;
		setScreen(current_screen);
	}

	public void gotoNovel(){
		// Shows the kept game screen again without recreating it; if none is kept, null is passed.
		setScreen(current_screen);
	}
	

	@Override
	public void dispose () {
		if (current_screen != null){
			current_screen.dispose();
		}
		// Every temp file made through temp_files is removed before the batch is freed.
		temp_files.removeAllTempFiles();
		batch.dispose();
	}
	
	// get directories pertaining to the engines
	
	public static FileHandle getLogDirectory(String game){
		// vnand/engine_data/game/logs/
		FileHandle fh = vnand_root.child("engine_data").child(game).child("logs");
		fh.mkdirs();
		return fh;
	}
	
	public static FileHandle getUniqueLogFile(String game, String log_name, String extension){
		FileHandle ld = getLogDirectory(game);
		// The stamp has one-second resolution, so two calls with the same name in the same second
		// return the same file.
		String time_stamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		return ld.child(log_name + "_" + time_stamp + "." + extension);
	}
	
	public static FileHandle getSaveDirectory(String game){
		FileHandle fh = vnand_root.child("engine_data").child(game).child("saves");
		fh.mkdirs();
		return fh;
	}
	
	public static FileHandle getConfigDirectory(String game){
		FileHandle fh = vnand_root.child("engine_data").child(game).child("config");
		fh.mkdirs();
		return fh;
	}
	
	public static FileHandle getRecordingDirectory(String game){
		FileHandle fh = vnand_root.child("engine_data").child(game).child("recordings");
		fh.mkdirs();
		return fh;
	}
	
	/**
	 * Same layout as the fixed folders above, with the last folder named by the caller; mkdirs
	 * also makes any missing parent.
	 */
	public static FileHandle getSpecificGameDataDirectory(String game, String dirname){
		FileHandle fh = vnand_root.child("engine_data").child(game).child(dirname);
		fh.mkdirs();
		return fh;
	}
	
	public static FileHandle getLoaderConfigDirectory(String config_name){
		// vnand/loader/config/config_name
		FileHandle fh = vnand_root.child("loader").child("config").child(config_name);
		fh.mkdirs();
		return fh;
	}
	
	public static int getQuarterCores(){
		// A quarter of the cores, at least one: 2 cores give 1 and 8 give 2.
		int c = Math.max(cores / 4, 1);
		Gdx.app.debug("", "Q Core: " + c);
		return c;
	}
	
}
