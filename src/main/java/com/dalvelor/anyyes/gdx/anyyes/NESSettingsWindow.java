/*
 * Builds a libGDX settings window for an NESScreen and sends every button press back to that
 * screen. init lays the table out row by row: the save-slot checkboxes, Save/Load State, Map
 * Controls, a recording label, and then the recording buttons sharing a row with Quit. The
 * selected slot is held in screen.save_slot; the slot listeners write it and the Save/Load buttons
 * read it when clicked. Which recording buttons appear is decided once, when the window is built,
 * from the emulator's recording and playback state.
 */
package com.dalvelor.anyyes.gdx.anyyes;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.dalvelor.vnand.VNAnd;

public class NESSettingsWindow extends Window {

	NESScreen screen;
	
	public NESSettingsWindow(NESScreen screen) {
		super("Settings", VNAnd.skin);
		this.screen = screen;
		init();
	}
	
	private void init() {
		setHeight(200);
		setWidth(350);
		addSaveState();
		row();
		add(createMapControlsButton()).pad(8).fill();
		row();
		createRecordButtons();
		// Quit ends up in the same row as the recording buttons because no row() comes before it.
		add(createQuitButton()).pad(8);
	}

	private void addSaveState() {
		int slot = screen.save_slot;
		add(new Label("Slot: ", VNAnd.skin));
		ButtonGroup bg = new ButtonGroup();
		HorizontalGroup hg = new HorizontalGroup();
		hg.space(8);
		for(int i = 0; i < 5; i++) {
			CheckBox b = createSSSlot(i);
			b.addListener(new ChangeListener() {
				@Override
				public void changed(ChangeEvent event, Actor actor) {
					// Change events also fire for the box that gets unchecked when another is
					// chosen, and returning early ignores them. Text such as " 3 " is trimmed and
					// parsed to slot 3.
					if(!((Button)actor).isChecked()) return;
					screen.setSaveSlot(Integer.parseInt(((TextButton)actor).getText().toString()
							.trim()));
				}
			});
			bg.add(b);
			hg.addActor(b);
		}
		add(hg);
		
		// Selects the box whose text matches the current slot, because createSSSlot pads the
		// number with the same spaces, so slot 2 matches " 2 ".
		bg.setChecked(" "+slot+" ");
		// Exactly one slot stays selected: clicking another box unchecks the previous one instead
		// of being refused.
		bg.setMinCheckCount(1);
		bg.setMaxCheckCount(1);
		bg.setUncheckLast(true);
		
		row();
		
		TextButton ssb = new TextButton("Save State", VNAnd.skin);
		ssb.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// Reads save_slot at click time rather than the slot captured when the window was
				// built, so a slot picked just before is the one used.
				screen.saveStateFile(screen.save_slot);
				screen.closeSettingsMenu();
			}
			
		});
		add(ssb).pad(8);
		TextButton lsb = new TextButton("Load State", VNAnd.skin);
		lsb.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				screen.loadStateFile(screen.save_slot);
				screen.closeSettingsMenu();
			}
			
		});
		add(lsb).pad(8);
	}

	private CheckBox createSSSlot(int num) {
		return new CheckBox(" "+num+" ", VNAnd.skin);
	}
	
	private TextButton createMapControlsButton() {
		TextButton b = new TextButton("Map Controls", VNAnd.skin);
		b.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				screen.startRemap();
			}
		});
		return b;
	}

	private TextButton createQuitButton() {
		TextButton b = new TextButton("Quit", VNAnd.skin);
		b.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				screen.returnToMenu();
			}
		});
		return b;
	}
	
	private void createRecordButtons() {
		TextButton t, t2;
		add(new Label("Recording:", VNAnd.skin));
		row();
		HorizontalGroup hg = new HorizontalGroup();
		// The three modes exclude each other: Finish/Cancel while recording, Stop while playing
		// back, and Create/Play otherwise. handleRecording gets true from Finish and false from
		// Create.
		if(screen.nes.isRecording()) {
			t = new TextButton("Finish", VNAnd.skin);
			t.addListener(new ChangeListener() {
				@Override
				public void changed(ChangeEvent event, Actor actor) {
					screen.handleRecording(true);
				}
			});
			t2 = new TextButton("Cancel", VNAnd.skin);
			t2.addListener(new ChangeListener() {
				@Override
				public void changed(ChangeEvent event, Actor actor) {
					screen.cancelRecording();
				}
			});
			hg.addActor(t); hg.addActor(t2);
		}
		else if (screen.nes.isPlayingRecording()) {
			t = new TextButton("Stop", VNAnd.skin);
			t.addListener(new ChangeListener() {
				@Override
				public void changed(ChangeEvent event, Actor actor) {
					screen.stopPlayingRecording();
				}
			});
			hg.addActor(t);
		}
		else {
			t = new TextButton("Create", VNAnd.skin);
			t.addListener(new ChangeListener() {
				@Override
				public void changed(ChangeEvent event, Actor actor) {
					screen.handleRecording(false);
				}
			});
			t2 = new TextButton("Play", VNAnd.skin);
			t2.addListener(new ChangeListener() {
				@Override
				public void changed(ChangeEvent event, Actor actor) {
					screen.playRecording();
				}
			});
			hg.addActor(t); hg.addActor(t2);
		}
		add(hg);
	}
}
