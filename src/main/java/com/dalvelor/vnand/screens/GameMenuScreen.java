package com.dalvelor.vnand.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.dalvelor.vnand.VNAnd;
import com.dalvelor.vnand.VNGameEngine;
import com.dalvelor.vnand.actors.VNBack;
import com.dalvelor.vnand.actors.VNEntry;
import com.dalvelor.vnand.gameengines.loader.TrailButton;
import com.dalvelor.vnand.gameloader.AsyncRecognizer;
import com.dalvelor.vnand.utils.text.VNFont;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * The launcher's game menu: lists one folder, two entries to a row, under a trail of buttons for
 * the folders from the root down to it. Folders open in place; recognised games start.
 */
public class GameMenuScreen implements Screen {
	VNAnd vnand;
	SpriteBatch batch;
	ShapeRenderer shape;
	VNGameEngine[] engines;
	// Names a folder under vnand/loader/config; nothing reads it yet.
	String loader_config;
	
	FileHandle root_directory;
	FileHandle current_directory;
	
	VNFont font;
	AsyncRecognizer recognizer;
	ArrayList<VNEntry> entries;
	
	Stage stage;
	Table trail;
	Table entry_table;
	
	/**
	 * An empty default_base_directory starts at the user's home, the root that external files
	 * resolve against.
	 */
	public GameMenuScreen(String default_base_directory, String loader_config, SpriteBatch batch, ShapeRenderer shape, VNAnd vnand, VNGameEngine[] engines) {
		this.loader_config = loader_config;
		this.batch = batch;
		this.shape = shape;
		this.vnand = vnand;
		this.engines = engines;
		vnand.init();
		
		// Absolute handles, so that path() names every folder and parent() climbs out of them.
		if (default_base_directory.length() == 0)
			root_directory = Gdx.files.absolute(Gdx.files.getExternalStoragePath());
		else
			root_directory = Gdx.files.absolute(new File(default_base_directory).getAbsolutePath());
		
		BitmapFont bf = new BitmapFont();
		// The default font's line height and space advance become the VNFont's size and its fixed
		// character width.
		font = new VNFont(bf, "default", (int) bf.getLineHeight(), (int) bf.getSpaceXadvance());
		entries = new ArrayList<VNEntry>();
		
		stage = new Stage(new ScreenViewport(), batch);
		trail = new Table();
		entry_table = new Table();
		// Rows start at the top of the scroll pane instead of being centred in it.
		entry_table.top();
		ScrollPane scroll = new ScrollPane(entry_table);
		Table layout = new Table();
		layout.setFillParent(true);
		layout.top().left();
		layout.add(trail).left().pad(2);
		layout.row();
		layout.add(scroll).expand().fill();
		stage.addActor(layout);
		// With scroll focus the list takes wheel scrolling without the pointer being over it
		// first.
		stage.setScrollFocus(scroll);
		
		recognizer = new AsyncRecognizer(VNAnd.getQuarterCores(), font, this, engines);
		enterDirectory(root_directory);
	}
	
	/**
	 * Lists dir in place of the current folder; its games and folders arrive through addGame.
	 */
	public void enterDirectory(FileHandle dir) {
		current_directory = dir;
		entries.clear();
		entry_table.clearChildren();
		
		// The trail runs from the root down to dir.
		trail.clearChildren();
		ArrayList<FileHandle> path = new ArrayList<FileHandle>();
		FileHandle fh = dir;
		path.add(fh);
		// Climbs from dir to the root, inserting at the front, so the trail reads root first:
		// root/a/b gives [root, root/a, root/a/b].
		while (!fh.equals(root_directory)) {
			fh = fh.parent();
			path.add(0, fh);
		}
		for (int i = 0; i < path.size(); ++i) {
			trail.add(new TrailButton(this, path.get(i), VNAnd.skin)).padRight(2);
		}
		
		// The back entry is offered only below the root, so it never climbs above the root.
		if (!dir.equals(root_directory))
			addEntry(new VNBack(font, this));
		// Only the listing starts here; entries appear later, one by one, through addGame.
		recognizer.startRecognition(new ArrayList<FileHandle>(Arrays.asList(dir.list())));
	}
	
	public void backDirectory() {
		enterDirectory(current_directory.parent());
	}
	
	/**
	 * Called on the recognizer's threads; the entry is added on the render thread, since its
	 * thumbnail is a texture.
	 */
	public void addGame(final VNEntry entry) {
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				addEntry(entry);
			}
		});
	}
	
	private void addEntry(VNEntry entry) {
		// Loaded here on the render thread, since the thumbnail is a texture.
		entry.loadThumbnail();
		entries.add(entry);
		// Entries arrive in any order, so the list is re-sorted and the whole table rebuilt on
		// each addition.
		Collections.sort(entries, VNEntry.ALPHABETIZE);
		entry_table.clearChildren();
		for (int i = 0; i < entries.size(); ++i) {
			entry_table.add(entries.get(i));
			// A row ends after each odd index: entries 0 and 1 share the first row, 2 and 3 the
			// second.
			if (i % 2 == 1)
				entry_table.row();
		}
	}
	
	/**
	 * Starts the entry on the next frame, outside the stage's event handling, since starting a
	 * game replaces this screen.
	 */
	public void makeGame(final VNEntry entry) {
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				entry.activate(vnand, batch);
			}
		});
	}

	@Override
	public void show() {
		// A game screen takes the input over; it comes back here on return.
		Gdx.input.setInputProcessor(stage);
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		// act fires the enter and exit events that highlight the entry under the pointer.
		stage.act(delta);
		stage.draw();
	}

	@Override
	public void resize(int width, int height) {
		// True recentres the camera, keeping stage coordinates starting at the window's
		// bottom-left after a resize.
		stage.getViewport().update(width, height, true);
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void hide() {
	}

	@Override
	public void dispose() {
		stage.dispose();
		// The BitmapFont was created by this screen, so it is disposed here; the batch came from
		// the caller and stays with it.
		font.font.dispose();
	}
}
