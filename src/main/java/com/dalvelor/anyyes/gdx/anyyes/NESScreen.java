/*
 * Runs one NES ROM as a libGDX screen. The constructor loads the cartridge, reading a zip or plain
 * file plus any battery save and an optional Game Genie wrapper; show() then builds the stage, TV,
 * speaker, joypad and input chain and starts the game. Each render() turns the frame delta into a
 * capped, smoothed time slice, runs the emulator for it unless paused or remapping, and draws the
 * TV frame and stage. About every 300 seconds it also writes dirty SRAM. Keys and public methods
 * drive save states, recordings, display mode, filtering and fast-forward, while getPushState
 * feeds mapped button fields to the emulated joypad.
 */
package com.dalvelor.anyyes.gdx.anyyes;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap.Format;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.StreamUtils;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.dalvelor.anyyes.IJoypadPusher;
import com.dalvelor.anyyes.NES;
import com.dalvelor.anyyes.NESDebugger;
import com.dalvelor.anyyes.NESJoypad;
import com.dalvelor.anyyes.cartridges.NESCartridge;
import com.dalvelor.anyyes.cartridges.NESGameCartridge;
import com.dalvelor.anyyes.cartridges.NESGenieCartridge;
import com.dalvelor.anyyes.joypads.NESController;
import com.dalvelor.emucore.cpu.exceptions.OpcodeNotFoundException;
import com.dalvelor.vnand.VNAnd;
import com.dalvelor.vnand.actors.PixelActor;
import com.dalvelor.vnand.actors.SimpleSpriteActor;
import com.dalvelor.vnand.actors.inputmap.ButtonSetupActor;
import com.dalvelor.vnand.actors.inputmap.IMapEvent;
import com.dalvelor.vnand.utils.NoCloseZipInputStream;

import java.io.InputStream;
import java.util.zip.ZipInputStream;

public class NESScreen implements Screen, InputProcessor, IJoypadPusher, IMapEvent {

	VNAnd game;
	
	/**
	 * Its name without extension keys the SRAM, save-state and recording files; loadCartridge
	 * reads from this field.
	 */
	FileHandle rom_fh;
	
	public final NES nes;
	NESDebugger debugger;
	NESCartridge current_cartridge;
	
	final ButtonSetupActor btnActor = new ButtonSetupActor(this);

	NESSpeaker speaker;
	
	GdxNESTV tv;
	
	/**
	 * Set only for battery-backed cartridges; while null, trySave writes nothing.
	 */
	FileHandle sram_file;
	
	/**
	 * Measured in seconds of raw render delta; render subtracts it from save_counter so the
	 * remainder carries over.
	 */
	public final static float SAVE_CHECK_TIME = 300;
	float save_counter = 0;
	
	Controller[] controllers;	
	
	/**
	 * When true, render skips executeTimeSlice but still draws; startGame sets it after a failed
	 * load.
	 */
	boolean manual_execution = false;
	
	ShaderProgram shader;
	
	boolean lcd;
	boolean linear;
	boolean super_sprite;
	TextOverlayActor text_actor;
	public int save_slot = 0;
	/**
	 * Guards startTimeMod so key repeat cannot overwrite old_frame_skip with the fast-forward
	 * skip.
	 */
	boolean time_modding;
	float time_mod;
	int old_frame_skip;
	
	boolean is_paused;
	
	String game_name;
	
	boolean error;
	String error_message;
	
	int frameskip = 0;
	
	boolean check_playing;
	
	SimpleSpriteActor scanlines;
	
	NESSettingsWindow settings_window;
	
	Stage stage;
	
	/**
	 * dt_max caps one emulated slice; calcDT banks the overflow in dt_deficit and repays it in
	 * shorter frames, decaying it by dt_deficit_degrade. last_dt and dt_momentum serve calcDT2.
	 */
	final float dt_max;
	float dt;
	float dt_deficit;
	final float dt_deficit_degrade = 0.8f;
	float last_dt = 0.02f;
	final float dt_momentum;
	
	SpriteBatch batch;
	
	/**
	 * Load failures do not throw: they set error and error_message, which are shown once show()
	 * calls startGame.
	 */
	public NESScreen(VNAnd game, SpriteBatch batch, FileHandle rom_fh, boolean genie) {
		super();
		
		if(Gdx.app.getType() == ApplicationType.Android)
			dt_max = 0.03f;
		else
			dt_max = 0.028f;
		dt_momentum = 0.1f;
		
		this.game = game;
		this.batch = batch;
		
		this.rom_fh = rom_fh;
		this.game_name = rom_fh.nameWithoutExtension();
		
		time_mod = 1f;
		
		FileHandle sram_fh = VNAnd.getSaveDirectory("any-yes").child("sram").child(game_name + ".sav");
		
		controllers = new Controller[2];
		
		speaker = new NESSpeaker();
		
		nes = new NES(true);
		loadCartridge(rom_fh, sram_fh, genie);
	}
	
	/**
	 * An existing SRAM file is passed as a second stream to seed save memory. On any exception
	 * both streams are closed quietly and current_cartridge stays null.
	 */
	private void loadCartridge(FileHandle fh, FileHandle sram_fh, boolean genie) {
		InputStream fis = null, sis = null;
		try {
			String ext = rom_fh.extension().toLowerCase();
			fis = rom_fh.read();
			NESCartridge cart;
			if(ext.equals("zip")) {
				ZipInputStream zis = new NoCloseZipInputStream(fis);
				if(!sram_fh.exists()) {
					cart = new NESGameCartridge(zis);
				}
				else {
					sis = sram_fh.read();
					cart = new NESGameCartridge(zis, sis);
					sis.close();
				}
				zis.close();
			}
			else {
				if(!sram_fh.exists()) {
					cart = new NESGameCartridge(fis);
				}
				else {
					sis = sram_fh.read();
					cart = new NESGameCartridge(fis, sis);
					sis.close();
				}
			}
			fis.close();
			// Only battery carts get sram_file, so trySave skips all others.
			if(cart.battery) {
				sram_file = sram_fh;
			}
			
			// If genie.nes is absent from the bios directory, the plain cartridge is used without
			// notice; otherwise the Genie cart wraps the game cart and is inserted instead.
			if(genie) {
				FileHandle genie_fh = VNAnd.getSpecificGameDataDirectory("any-yes", "bios").child("genie.nes");
				if(genie_fh.exists()) {
					fis = genie_fh.read();
					NESGenieCartridge genie_cart = new NESGenieCartridge(fis);
					fis.close();
					
					genie_cart.insertCartridge(cart);
					cart = genie_cart;
				}
			}
			
			current_cartridge = cart;
		}
		catch(Exception e) {
			e.printStackTrace();
			StreamUtils.closeQuietly(fis);
			StreamUtils.closeQuietly(sis);
			error = true;
			// Some exceptions, such as the EOFException of a cut-off file, carry no message.
			error_message = e.getMessage() != null ? e.getMessage() : e.toString();
		}
	}
	
	/**
	 * Needs text_actor, so show() calls it last. On error the message stays for Float.MAX_VALUE
	 * seconds and the cartridge is never inserted.
	 */
	private void startGame() {
		if(error) {
			text_actor.addMessage(error_message, 5, 30, Float.MAX_VALUE);
			manual_execution = true;
			return;
		}
		
		text_actor.addMessage(game_name + "\nMapper:" + current_cartridge.mapper_number, 5, 32, 2);
		
		nes.insertCartridge(current_cartridge);
		nes.powerOn(true);
	}
	
	@Override
	public boolean keyDown(int keycode) {
		switch(keycode) {
			case Keys.E:
				toggleSuperSprite();
				break;
			case Keys.W:
				toggleFilter();
				break;
			case Keys.Q:
				toggleScreen();
				break;
			case Keys.F5:
				saveStateFile(save_slot);
				break;
			case Keys.F6:
				loadStateFile(save_slot);
				break;
			case Keys.F1:
				saveQuickState();
				break;
			case Keys.F2:
				loadQuickState();
				break;
			case Keys.R:
				handleRecording(false);
				break;
			case Keys.T:
				playRecording();
				break;
			case Keys.M:
				startRemap();
				break;
			case Keys.GRAVE:
				startTimeMod(4, 8);
				break;
			case Keys.S:
				toggleScanlines();
				break;
			case Keys.ESCAPE:
				toggleSettingsMenu();
				break;
			case Keys.BACK:
				toggleSettingsMenu();
				break;
		}
		
		return false;
	}
	
	@Override
	public boolean keyUp(int keycode) {
		switch(keycode) {
			case Keys.GRAVE:
				stopTimeMod();
				break;
		}
		
		return false;
	}
	
	/**
	 * With shutdown true it only stops and saves an active recording, never starting one; dispose
	 * relies on this.
	 */
	public void handleRecording(boolean shutdown) {
		if(nes.isRecording()) {
			// Each game has one recording file, overwritten on every stop that saves.
			FileHandle rec = VNAnd.getRecordingDirectory("any-yes").child(game_name + ".rec");
			// Passing false keeps the data; a null result leaves the existing file untouched.
			byte[] data = nes.stopRecording(false);
			if(data != null)
				rec.writeBytes(data, false);
			text_actor.addMessage(data != null ? "Recording ended." : "Can't save recording.", 10, 15, 2);
			closeSettingsMenu();
		}
		else if(!shutdown){
			String m = nes.startRecording() ? "Recording started." : "Can't record now.";
			text_actor.addMessage(m, 10, 15, 2);
			closeSettingsMenu();
		}
		
	}
	
	/**
	 * Passing true and ignoring the result means nothing is written.
	 */
	public void cancelRecording() {
		nes.stopRecording(true);
		closeSettingsMenu();
	}
	
	/**
	 * Reads the same per-game file that handleRecording writes.
	 */
	public void playRecording() {
		FileHandle rec = VNAnd.getRecordingDirectory("any-yes").child(game_name + ".rec");
		if(!rec.exists()) {
			text_actor.addMessage("No recording!.", 10, 15, 2);
			return;
		}
		
		byte[] data = rec.readBytes();
		if(!nes.playRecording(data)) {
			text_actor.addMessage("Can't play recording.", 10, 15, 2);
			return;
		}
		
		// While set, render polls isPlayingRecording and posts the end message once.
		check_playing = true;
		
		text_actor.addMessage("Playing recording.", 10, 15, 2);
		closeSettingsMenu();
	}
	
	/**
	 * check_playing is cleared only if stopping succeeded; the menu closes either way.
	 */
	public void stopPlayingRecording() {
		if(nes.stopPlayingRecording()) {
			text_actor.addMessage("Stopped recording.", 10, 15, 2);
			check_playing = false;
		}
		closeSettingsMenu();
	}
	
	/**
	 * Hides the picture and settings so the remap UI shows; render runs no emulation while
	 * btnActor.record_mode is true.
	 */
	public void startRemap() {
		tv.screen.setVisible(false);
		if(settings_window != null)
			settings_window.setVisible(false);
		btnActor.remapFields();
	}
	
	/**
	 * Saves to the same input.txt that show() loads, then restores visibility.
	 */
	@Override
	public void remapFinished() {
		btnActor.saveConfig(VNAnd.getConfigDirectory("any-yes").child("input.txt"));
		tv.screen.setVisible(true);
		if(settings_window != null)
			settings_window.setVisible(true);
		closeSettingsMenu();
	}
	
	/**
	 * Flags joypads dirty on any mapped press, as the touch handlers do.
	 */
	@Override
	public void anyButtonPressed() {
		nes.setJoypadsDirty();
	}
	
	/**
	 * A new TV is created after the text and scanline actors, so reorderActors re-adds them last
	 * to keep them drawn on top.
	 */
	private void toggleScreen() {
		detachTV();
		
		if(lcd)
			attachNTSCTV();
		else
			attachLCDTV();
		
		reorderActors();
	}
	
	/**
	 * The NES lets go of the TV before it is disposed; tv is null until reattached, which render
	 * checks.
	 */
	private void detachTV() {
		nes.detachTV();
		
		tv.dispose();
		tv = null;
	}
	
	/**
	 * Both TVs use a 256x224 pixel actor at scale 2 to match the 512x448 viewport; the current
	 * frameskip and filter carry over.
	 */
	private void attachLCDTV() {
		PixelActor pixels = new PixelActor(256, 224, Format.RGB888);
		pixels.setScale(2);
		pixels.setPosition(128, 112);
		
		tv = new NESLCDTV(stage, 256, 224, pixels);
		tv.setFrameSkip(frameskip);
		nes.attachTV(tv);
		setCurrentFilter();
		lcd = true;
	}
	
	private void attachNTSCTV() {
		PixelActor pixels = new PixelActor(256, 224, Format.RGB888);
		pixels.setScale(2);
		pixels.setPosition(128, 112);
		
		tv = new NESNTSCTV(stage, 256, 224, pixels, VNAnd.getQuarterCores());
		tv.setFrameSkip(frameskip);
		nes.attachTV(tv);
		setCurrentFilter();
		lcd = false;
	}
	
	private void toggleFilter() {
		linear = !linear;
		setCurrentFilter();
	}
	
	private void setCurrentFilter() {
		tv.setTextureFilter(linear ? TextureFilter.Linear : TextureFilter.Nearest);
	}
	
	/**
	 * Builds the overlay on first toggle; removing it clears its sprite and drops the actor, so
	 * the next toggle rebuilds it.
	 */
	private void toggleScanlines() {
		if(scanlines == null) {
			Texture tscanlines = new Texture(Gdx.files.internal("sprites/any-yes/scanline.png"));
			tscanlines.setFilter(TextureFilter.Linear, TextureFilter.Linear);
			Sprite sscanlines = new Sprite(tscanlines);
			sscanlines.setPosition(-768, -672);
			sscanlines.setScale(0.25f);
			scanlines = new SimpleSpriteActor();
			scanlines.addSprite(sscanlines);
			stage.addActor(scanlines);
		}
		else {
			scanlines.remove();
			scanlines.clearSprites();
			scanlines = null;
		}
		
	}
	
	private void reorderActors() {
		text_actor.remove();
		stage.addActor(text_actor);
		
		if(scanlines != null) {
			scanlines.remove();
			stage.addActor(scanlines);
		}
	}

	/**
	 * 8 is the NES per-scanline sprite limit; 15 lets more sprites show on a line.
	 */
	public void toggleSuperSprite() {
		super_sprite = !super_sprite;
		nes.ppu.setSpriteLimit(super_sprite ? 15 : 8);
	}
	
	/**
	 * Saves the current frameskip so stopTimeMod can restore it.
	 */
	private void startTimeMod(float mod, int frame_skip) {
		if(time_modding) return;
		old_frame_skip = tv.getFrameSkip();
		tv.setFrameSkip(frame_skip);
		time_mod = mod;
		time_modding = true;
		text_actor.addMessage("FF", 5, 15, 2);
	}
	
	private void stopTimeMod() {
		tv.setFrameSkip(old_frame_skip);
		time_mod = 1;
		time_modding = false;
	}
	
	/**
	 * E.g. game "mario", slot 3 gives states/mario.ns3.
	 */
	private FileHandle getSaveStateFile(int num) {
		return VNAnd.getSaveDirectory("any-yes").child("states").child(game_name + ".ns" + num);
	}
	
	public void saveStateFile(int num) {
		FileHandle fh = getSaveStateFile(num);
		byte[] buffer = nes.saveState(true);
		fh.writeBytes(buffer, false);
		text_actor.addMessage("State saved to slot " + num + ".", 5, 15, 1);
	}
	
	/**
	 * A missing slot returns with no message. Comparing the recording flag before and after the
	 * load tells whether the state started or ended a recording.
	 */
	public void loadStateFile(int num) {
		boolean is_recording = nes.isRecording();
		FileHandle fh = getSaveStateFile(num);
		if(!fh.exists())
			return;
		
		byte[] buffer = fh.readBytes();
		nes.loadState(buffer, true);
		if(!is_recording && nes.isRecording())
			text_actor.addMessage("Recording continued.", 10, 15, 1);
		else if(is_recording && !nes.isRecording())
			text_actor.addMessage("Recording cancelled.", 10, 15, 1);
		else
			text_actor.addMessage("State loaded from slot " + num + ".", 10, 15, 1);
	}
	
	public void saveQuickState() {
		nes.quickSave();
		text_actor.addMessage("Quick save created.", 10, 15, 1);
	}
	
	/**
	 * A false result is reported as no quick save.
	 */
	public void loadQuickState() {
		String message = nes.quickLoad() ? "Quick save loaded." : "No quick save!";
		text_actor.addMessage(message, 10, 15, 1);
	}
	
	public void setSaveSlot(int num) {
		save_slot = num;
	}
	
	@Override
	public boolean keyTyped(char character) {
		return false;
	}
	
	/**
	 * Press and release both flag joypads dirty; false leaves the event unhandled.
	 */
	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		nes.setJoypadsDirty();
		return false;
	}
	
	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		nes.setJoypadsDirty();
		return false;
	}
	
	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		return false;
	}
	
	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		return false;
	}
	
	@Override
	public boolean scrolled(float amountX, float amountY) {
		return false;
	}
	
	/**
	 * settings_window being null means the menu is closed.
	 */
	public void toggleSettingsMenu() {
		if(settings_window == null)
			openSettingsMenu();
		else
			closeSettingsMenu();
		
	}
	
	public void openSettingsMenu() {
		if(settings_window != null) return;
		settings_window = new NESSettingsWindow(this);
		settings_window.setMovable(true);
		stage.addActor(settings_window);
		pauseEmulation();
	}
	
	/**
	 * Also resumes emulation, so recording and remap actions that call it unpause the game.
	 */
	public void closeSettingsMenu() {
		if(settings_window == null) return;
		settings_window.remove();
		settings_window = null;
		resumeEmulation();
	}
	
	public void pauseEmulation() {
		is_paused = true;
	}
	
	public void resumeEmulation() {
		is_paused = false;
	}
	
	public void returnToMenu() {
		game.quitGame();
	}
	
	/**
	 * The stage must exist before attachLCDTV uses it. Defaults are registered before loadConfig
	 * reads input.txt. btnActor is first in the multiplexer so remapping sees input before the
	 * stage and this screen.
	 */
	@Override
	public void show() {
		stage = new Stage(new FitViewport(512, 448));
		
		attachLCDTV();
		nes.attachSpeaker(speaker);
		
		speaker.play();
		
		nes.attachJoypad(0, new NESController(this, 0));
		
		debugger = new NESDebugger(nes);
		
		stage.addActor(btnActor);
		setupBasicInput();
		
		FileHandle conf = VNAnd.getConfigDirectory("any-yes").child("input.txt");
		btnActor.loadConfig(conf);
		
		InputMultiplexer ip = new InputMultiplexer(btnActor, stage, this);
		Gdx.input.setInputProcessor(ip);
		Gdx.input.setCatchBackKey(true);
		
		text_actor = new TextOverlayActor();
		stage.addActor(text_actor);
		
		startGame();
	}
	
	/**
	 * Field indexes 0 to 7 are the ones getPushState reads; defaults are X, Z, arrow keys, Tab and
	 * Enter.
	 */
	private void setupBasicInput() {
		btnActor.addField("A");
		btnActor.addMapping(0).setAsKey(Keys.X).setBuiltin(true);
		btnActor.addField("B");
		btnActor.addMapping(1).setAsKey(Keys.Z).setBuiltin(true);
		btnActor.addField("Up");
		btnActor.addMapping(2).setAsKey(Keys.UP).setBuiltin(true);
		btnActor.addField("Down");
		btnActor.addMapping(3).setAsKey(Keys.DOWN).setBuiltin(true);
		btnActor.addField("Left");
		btnActor.addMapping(4).setAsKey(Keys.LEFT).setBuiltin(true);
		btnActor.addField("Right");
		btnActor.addMapping(5).setAsKey(Keys.RIGHT).setBuiltin(true);
		btnActor.addField("Select");
		btnActor.addMapping(6).setAsKey(Keys.TAB).setBuiltin(true);
		btnActor.addField("Start");
		btnActor.addMapping(7).setAsKey(Keys.ENTER).setBuiltin(true);
	}
	
	private void setShader() {
		String vertexShader = Gdx.files.internal("shaders/ntsc/vertex1.glsl").readString();
        String fragmentShader = Gdx.files.internal("shaders/ntsc/fragment1.glsl").readString();
        
        shader = new ShaderProgram(vertexShader, fragmentShader);
        
        stage.getBatch().setShader(shader);
	}

	/**
	 * E.g. on desktop (dt_max 0.028) a delta of 0.05 gives dt 0.028 and deficit 0.022. A following
	 * 0.016 adds min(0.012, 0.022), giving dt 0.028 and deficit 0.010, then 0.008 after decay.
	 * Android adds 3% and time_mod scales last, 4x while fast-forwarding.
	 */
	private final void calcDT(float delta) {
		if(delta > dt_max) {
			dt_deficit *= dt_deficit_degrade;
			dt = dt_max;
			
			dt_deficit += delta - dt_max;
		}
		else {
			dt = delta;
			
			if(dt_deficit > 0) {
				float add = Math.min(dt_max - dt, dt_deficit);
				dt_deficit -= add;
				dt += add;
				dt_deficit *= dt_deficit_degrade;
			}
		}
		
		if(Gdx.app.getType() == ApplicationType.Android) {
			dt += dt * 0.03f;
		}
		
		dt *= time_mod;
	}
	
	/**
	 * Moves dt a tenth of the way by the change in delta: with time_mod 1, dt 0.02, last_dt 0.02
	 * and delta 0.03, dt becomes 0.021.
	 */
	private final void calcDT2(float delta) {
		dt += (delta - last_dt) * dt_momentum;
		
		last_dt = dt;
		dt *= time_mod;
	}
	
	/**
	 * Clears even before show(), when stage is still null. The stage is drawn while paused so
	 * menus still work. save_counter uses raw delta, so fast-forward does not speed up saves.
	 */
	@Override
	public void render(float delta) {
		
		calcDT(delta);	
		
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		if(stage == null) return;
		stage.act();
		
		if(!is_paused && !btnActor.record_mode) {
			
			if(!manual_execution) {
				try {
					nes.executeTimeSlice(dt);
				}
				catch(OpcodeNotFoundException e) {
					is_paused = true;
					text_actor.addMessage("Unimplemented Opcode: 0x" + Integer.toHexString(e.opcode) + ". Halting emulation.", 10, 15, Float.MAX_VALUE);
				}
			}
			
			if(tv != null)
				tv.drawFrame();
			
			if(check_playing && !nes.isPlayingRecording()) {
				text_actor.addMessage("Recording ended.", 10, 15, 2);
				check_playing = false;
			}
		}
		
		stage.draw();
		
		save_counter += delta;
		
		if(save_counter >= SAVE_CHECK_TIME) {
			trySave();
			save_counter -= SAVE_CHECK_TIME;
		}
		
		
	}
	
	/**
	 * Writes only when a battery file exists and the cartridge reports dirty SRAM.
	 */
	private void trySave() {
		if(sram_file == null) return;
		if(!nes.mem.cartridge.isSRAMDirty()) return;
		
		byte[] sram = nes.mem.cartridge.getSRAM();
		sram_file.writeBytes(sram, false);
		
		System.out.println("SAVING");
	}
	
	@Override
	public void resize(int width, int height) {
		if(stage == null) return;
		stage.getViewport().update(width, height);
	}
	
	/**
	 * Also flushes SRAM when the app is paused.
	 */
	@Override
	public void pause() {
		trySave();
	}
	
	@Override
	public void resume() {
		
	}
	
	@Override
	public void hide() {
		trySave();
	}
	
	/**
	 * Order: flush SRAM, end and save any recording without starting one, stop audio, release the
	 * TV, then the stage.
	 */
	@Override
	public void dispose() {
		System.out.println("DISPOSE!!!");
		
		trySave();
		handleRecording(true);
		
		speaker.stop();
		
		detachTV();
		stage.dispose();
	}
	
	/**
	 * Every slot reads the same fields, whose indexes follow setupBasicInput.
	 */
	@Override
	public void getPushState(NESJoypad joypad, int slot) {
		joypad.setUpPressed(btnActor.isFieldPressed(2));
		joypad.setDownPressed(btnActor.isFieldPressed(3));
		joypad.setLeftPressed(btnActor.isFieldPressed(4));
		joypad.setRightPressed(btnActor.isFieldPressed(5));
		joypad.setAPressed(btnActor.isFieldPressed(0));
		joypad.setBPressed(btnActor.isFieldPressed(1));
		joypad.setSelectPressed(btnActor.isFieldPressed(6));
		joypad.setStartPressed(btnActor.isFieldPressed(7));
	}

}
