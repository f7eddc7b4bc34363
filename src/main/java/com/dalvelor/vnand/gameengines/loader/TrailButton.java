/*
 * A text button labelled with FileUtil.getDirectoryName of its handle that, when changed by a
 * click, calls enterDirectory on the given menu screen with that handle.
 */
package com.dalvelor.vnand.gameengines.loader;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.dalvelor.vnand.screens.GameMenuScreen;
import com.dalvelor.vnand.utils.FileUtil;

public class TrailButton extends TextButton
{
	public FileHandle file;
	GameMenuScreen screen;

	public TrailButton(GameMenuScreen sc, FileHandle fh, Skin skin)
	{
		super(FileUtil.getDirectoryName(fh), skin);
		this.file = fh;
		this.screen = sc;

		addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor)
			{
				// Reads the file field when the event fires, so reassigning file after
				// construction changes which directory is entered.
				screen.enterDirectory(file);
			}
		});
	}
}
