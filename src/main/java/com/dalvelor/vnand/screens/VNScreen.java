/*
 * Runs a visual novel: one stage holds backgrounds, sprites, text and choice buttons, and each
 * frame updates them and calls the VisualNovel, which changes the screen through methods such as
 * addBackground, addSprite and startWaiting. setVisualNovel must run before the screen is shown or
 * rendered, since it creates the stage, text handler, screen modes, save/load screen and menu. The
 * shared flag vn.blocked pauses the novel: waits, fade-in backgrounds and fade chains set it, and
 * stopWaiting, the last finishing effect and a completed fade chain clear it. A tap goes first to
 * the menu, then to a hidden text box, then to any choice buttons, and otherwise advances the
 * text. Saving spans one frame: startSave sets do_save, render toggles the text box off around
 * drawing and screenshots that frame, then opens the save/load screen in save mode.
 */
package com.dalvelor.vnand.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.dalvelor.vnand.VNAnd;
import com.dalvelor.vnand.actors.ButtonActor;
import com.dalvelor.vnand.actors.IFadeEvent;
import com.dalvelor.vnand.actors.IMenuSelection;
import com.dalvelor.vnand.actors.MenuActor;
import com.dalvelor.vnand.actors.SlottedAssetActor;
import com.dalvelor.vnand.actors.SpriteActor;
import com.dalvelor.vnand.gameengines.vnovels.AudioManager;
import com.dalvelor.vnand.gameengines.vnovels.ScreenMode;
import com.dalvelor.vnand.gameengines.vnovels.ScreenModeManager;
import com.dalvelor.vnand.gameengines.vnovels.VNSprite;
import com.dalvelor.vnand.gameengines.vnovels.VisualNovel;
import com.dalvelor.vnand.gameengines.vnovels.effect.IEffectEvent;
import com.dalvelor.vnand.gameengines.vnovels.effect.VNEffect;
import com.dalvelor.vnand.gameengines.vnovels.effect.effects.FadeEffect;
import com.dalvelor.vnand.utils.ImageUtils;
import com.dalvelor.vnand.utils.assethandling.AssetManager;
import com.dalvelor.vnand.utils.assethandling.assets.SpriteAsset;
import com.dalvelor.vnand.utils.text.TextHandler;

import java.util.ArrayList;

/**
 * The screen that visual novels operate in VNScreen starts visual novels by
 * loading their images and data into VisualNovels
 */
public class VNScreen implements Screen, InputProcessor, IMenuSelection, IEffectEvent, IFadeEvent {

    /**
     * menuSelection matches on these labels, so they also serve as the option ids; Cancel matches
     * no branch and only closes the menu.
     */
    static final String MENU_CANCEL = "Cancel";
    static final String MENU_TEXTBOX = "Toggle Textbox (SPACE)";
    static final String MENU_SAVE = "Save";
    static final String MENU_LOAD = "Load";
    static final String MENU_SCREENMODE = "Cycle Screen Mode";
    static final String MENU_RETURN = "Return to Main Menu";

    public ScreenModeManager screen_modes;
    public VNAnd game;

    public Stage stage;

    // Controlled by VisualNovel
    public VisualNovel vn;

    private SpriteBatch batch;

    // contains background sprites
    private SpriteActor backgrounds;
    /**
     * Asset names of backgrounds added with a location, in order; inflateAssets rebuilds the
     * background sprites from this list after deflateAssets clears them.
     */
    public ArrayList<String> background_locs;

    // contains sprites
    public SlottedAssetActor sprites;

    // Where assets are loaded/stored
    public AssetManager assets;

    // renders and controls text
    public TextHandler text;
    public ButtonActor buttons;

    // if waiting for a keypress to start rendering again
    public boolean keypress_waiting;
    // if waiting for a delay to start rendering again
    public boolean delay_waiting;
    /**
     * Seconds left on a delay wait, counted down in render while the text is shown.
     */
    public float delay;

    /**
     * Scratch vector reused by the touch handlers for unprojecting.
     */
    private Vector3 tempv;

    private SaveLoadScreen sls;

    public AudioManager audio;

    /**
     * Running effects, each updated every frame and removed once its update returns true.
     */
    private ArrayList<VNEffect> effects;
    // Effects that finished during this frame's update and are still in effects.
    private int finished_effects;

    /**
     * Set by startSave and read in the next render to capture a screenshot and open the save
     * screen.
     */
    boolean do_save;

    private MenuActor menu;

    // VN Resolution
    public float width;
    /**
     * Novel resolution in world units, read from settings in setVisualNovel.
     */
    public float height;

    // Has finished initializing
    private boolean initialized = false;

    /**
     * Registers itself as VNAnd.current_screen, which SaveLoadScreen casts back to this class to
     * reach vn.
     */
    public VNScreen(VNAnd game, SpriteBatch batch) {
        VNAnd.current_screen = this;
        initialized = false;
        effects = new ArrayList<VNEffect>();
        do_save = false;
        // Delivers the Back key to keyUp instead of letting it close the app.
        Gdx.input.setCatchBackKey(true);
        background_locs = new ArrayList<String>();
        buttons = new ButtonActor(this);
        backgrounds = new SpriteActor();
        sprites = new SlottedAssetActor(this, this);
        sprites.setReplacementPolicy(true, true, true, 0.1f);
        this.batch = batch;
        assets = new AssetManager();
        keypress_waiting = false;
        delay_waiting = false;
        delay = 0;
        tempv = new Vector3(0, 0, 0);
        this.game = game;

        audio = new AudioManager();
    }

    // Adds a background image that will fade in from black over fade_in_time
    public void addFadeInBackground(VNSprite s, String background_loc, float fade_in_time) {
        // Blocks the novel while the background fades from alpha 0 to 1; effectFinished unblocks
        // once every running effect has finished.
        vn.blocked = true;
        effects.add(new FadeEffect(s, this, 0.0f, 1.0f, fade_in_time, ""));
        addBackground(s);
        background_locs.add(background_loc);
    }

    // Add a sprite as a background image
    public void addBackground(VNSprite s, String background_loc) {
        addBackground(s);
        background_locs.add(background_loc);
    }

    public void addBackground(VNSprite s) {
        backgrounds.addSprite(s);
    }

    public void clearBackgrounds() {
        backgrounds.clearSprites();
        background_locs.clear();
    }

    public void clearAllButTopNBackgrounds(int n) {
        backgrounds.clearAllButN(n);
        // Keeps the last n names; n must be between 0 and the list size, or subList throws, and
        // the result is copied because subList is only a view.
        background_locs = new ArrayList<String>(background_locs.subList(background_locs.size() - n, background_locs.size()));
    }

    // When calling this, it's important to remember the order of operations:
    // (1) User sets positioning
    // (2) User queues asset for display (THIS CALL)
    // (3) User asks to transition sprite to positioning
    public void addSprite(SpriteAsset s, float x, float y) {
        // Positions the asset before it is queued so the later transition moves it to that place.
        vn.positionImage(s, x, y);
        sprites.addImageAsset(s);
    }

    public void transitionSprites(float time, boolean destructive) {
        sprites.transitionQueuedSprites(time, destructive);
    }

    /**
     * Drops background sprites but keeps background_locs, so inflateAssets can reload them.
     */
    public void deflateAssets() {
        backgrounds.clearSprites();
        sprites.deflateAssets();
    }

    public void inflateAssets() {
        // inflate background sprites
        for (int i = 0; i < background_locs.size(); i++) {
            // Each background is reloaded by name through the novel in the background category.
            VNSprite s = vn.getImage(background_locs.get(i), "background");
            addBackground(s);
        }
        // inflate queued images
        sprites.inflateAssets();
    }

    public void clearSprites() {
        sprites.clearSprites();
    }

    public void setVisualNovel(VisualNovel vn) {
        this.vn = vn;
        System.out.println("VN");

        // The novel's settings are attached first so they can supply the width and height read
        // next.
        VNAnd.settings.addChild(vn.settings);

        width = VNAnd.settings.getSetting("width");
        height = VNAnd.settings.getSetting("height");

        screen_modes = this.vn.makeScreenModeManager();
        screen_modes.setScreenMode(vn.getDefaultScreenMode());

        text = new TextHandler();
        // Temporary viewport; refreshScreenMode below replaces it with one matching the default
        // screen mode.
        stage = new Stage(new FitViewport(width * 2, height));
        System.out.println(width + "x" + height);
        stage.addActor(backgrounds);
        stage.addActor(sprites);
        stage.addActor(text);
        stage.addActor(buttons);
        // Runs after the actors are on the stage, so the novel can start adding backgrounds,
        // sprites and text.
        this.vn.init();

        refreshScreenMode();

        // The save/load screen saves into and loads from the novel's save location.
        sls = new SaveLoadScreen(this.vn.getSaveLoc(), batch, game.shape, game);
        Gdx.input.setInputProcessor(this);

        menu = new MenuActor(new String[]{MENU_CANCEL, MENU_TEXTBOX, MENU_SAVE,
            MENU_LOAD, MENU_SCREENMODE, MENU_RETURN}, this, 50, 50);

        // Added last so the menu draws above the other actors.
        stage.addActor(menu);

        initialized = true;
    }

    // Makes sure the Stage, text and buttons fit the current screen mode
    private void refreshScreenMode() {
        refreshStageScreenMode();
        text.refreshScreenMode();

        buttons.repositionButtons();
    }

    // Updates the viewport size for the stage to properly use the current
    // screen mode
    private void refreshStageScreenMode() {
        // The world is doubled along the axis where a second screen sits; a 256x192 novel in
        // DUAL_BOTTOM gets a 256x384 world. Any other mode keeps the current viewport.
        ScreenMode sm = screen_modes.getCurrentScreenMode();
        if (sm.mode == ScreenMode.Mode.DUAL_BOTTOM) {
            stage.setViewport(new FitViewport(width, height * 2));
        } else if (sm.mode == ScreenMode.Mode.DUAL_RIGHT) {
            stage.setViewport(new FitViewport(width * 2, height));
        } else if (sm.mode == ScreenMode.Mode.SINGLE) {
            stage.setViewport(new FitViewport(width, height));
        }
        // Fits the new viewport to the current window and centres its camera.
        stage.getViewport().update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
    }

    @Override
    public void render(float delta) {
        sprites.update(delta);
        backgrounds.update(delta);

        // update effects
        if (effects.size() > 0) {
            // Indices are collected and removed after the loop, so removing does not skip entries
            // mid-iteration.
            ArrayList<Integer> removal = new ArrayList<Integer>();
            // Reset before the updates, because effectFinished counts finished effects during
            // them.
            finished_effects = 0;
            for (int i = 0; i < effects.size(); i++) {
                if (effects.get(i).update(delta)) {
                    removal.add(i);
                }
            }
            // each earlier removal shifts the later indices down by one
            for (int i = 0; i < removal.size(); i++) {
                // For removal [1, 3], index 1 is removed, then 3 - 1 = 2, which now holds the old
                // third entry.
                effects.remove(removal.get(i) - i);
            }
        }

        if (do_save) {
            // Toggles the text box before drawing so the screenshot frame is drawn with it
            // toggled, then toggles back after the capture.
            toggleTextHidden();
        }
        // While the text is hidden the delay does not count down and the novel is not updated, so
        // the story pauses.
        if (!text.hidden) {
            if (delay_waiting) {
                delay -= delta;
                if (delay <= 0) {
                    stopWaiting();
                }
            }
            text.update(delta);

            // let VN's update function check for condition based waiting
            // and special effects
            vn.update();
        }

        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        batch.begin();
        stage.draw();
        batch.end();

        if (do_save) {
            // Capture Screenshot for save preview
            Pixmap thumbnail = ImageUtils.getScreenshot(0, 0,
                    Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
            toggleTextHidden();
            save(thumbnail);
        }
    }

    // Indicate a wait on a keypress and/or delay
    public void startWaiting(boolean keypress, float delay) {
        // Set on every call; the delay is only armed when positive, so a delay of 0 or less waits
        // on a keypress alone.
        keypress_waiting = keypress;
        if (delay > 0) {
            this.delay = delay;
            delay_waiting = true;
        }
        vn.blocked = true;
    }

    public void stopWaiting() {
        keypress_waiting = false;
        delay_waiting = false;
        delay = 0;
        vn.blocked = false;

        // Screen modes with wait_clear empty the text box whenever a wait ends.
        if (screen_modes.getCurrentScreenMode().wait_clear) {
            text.clearText();
        }
    }

    @Override
    public void resize(int width, int height) {
        stage.getViewport().update(width, height, true);
    }

    @Override
    public void show() {
        // Retakes input and refits the viewport when coming back from the save/load screen.
        Gdx.input.setInputProcessor(this);
        refreshScreenMode();
    }

    @Override
    public void hide() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void dispose() {
        // Disposes everything.
        audio.stopAllAudio();
        // Unloads assets before deflating sprites, then lets the novel clean up and disposes the
        // stage.
        assets.unloadAll();
        deflateAssets();
        vn.cleanup();
        stage.dispose();
    }

    @Override
    public boolean keyDown(int keycode) {
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        // [SPACE] - TOGGLE TEXT
        if (keycode == Keys.SPACE) {
            // Space toggles the text box and closes the menu.
            toggleTextHidden();
            menu.disable();
        } else if (keycode == Keys.C) {
            // IMPORTANT - FILE IS CREATED
            ImageUtils.saveScreenshot(Gdx.files.external("vnand/picpic.png"), 256, 192);
            // C saves a 256x192 screenshot to external storage, then opens the menu.
            menu.enable();
        } else if (keycode == Keys.BACK) {
            // Back with the menu open leaves to the main menu; otherwise it opens the menu.
            if (menu.isEnabled()) {
                returnMain();
                return true;
            } else {
                toggleMenu();
            }
        } else if (keycode == Keys.ESCAPE) {
            toggleMenu();
        }
        return false;
    }

    // Toggles whether the text box is hidden, changing whether screen is
    // waiting for a screen tap
    private void toggleTextHidden() {
        // The textbox is disabled while text is hidden and re-enabled when shown.
        text.toggleTextHidden();
        if (text.hidden) {
            text.setTextboxEnabled(false);

        } else {
            text.setTextboxEnabled(true);
        }
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    // Screen taps: menu, hidden text, buttons, then advancing the text
    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        if (button == Buttons.RIGHT) {
            // right-click
            toggleMenu();
            return true;
        }
        if (menu.isEnabled()) {
            menu.touchDown(screenX, screenY, pointer, button);
            return true;
        }
        if (text.hidden) {
            toggleTextHidden();
            return true;
        }

        tempv.x = screenX;
        tempv.y = screenY;
        tempv.z = 0;
        // Unprojects through the viewport so the letterboxing of the FitViewport is taken into
        // account.
        stage.getViewport().unproject(tempv);
        // While choice buttons are shown, taps go to them and never advance the text.
        if (buttons.size() > 0) {
            buttons.touchDown(tempv.x, tempv.y);
            return true;
        }

        // processes waiting being stopped
        text.flushAll();
        if (keypress_waiting) {
            stopWaiting();
        }
        return true;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        // Returns false until setVisualNovel has built the menu and stage.
        if (!initialized) {
            return false;
        }

        if (menu.isEnabled()) {
            menu.touchUp(screenX, screenY, pointer, button);
            return true;
        }
        if (buttons.size() > 0) {
            tempv.x = screenX;
            tempv.y = screenY;
            tempv.z = 0;
            stage.getViewport().unproject(tempv);
            buttons.touchUp(tempv.x, tempv.y);
            return true;
        }
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        if (!initialized) {
            return false;
        }

        if (menu.isEnabled()) {
            menu.touchDragged(screenX, screenY, pointer);
            return true;
        }

        if (buttons.size() > 0) {
            tempv.x = screenX;
            tempv.y = screenY;
            tempv.z = 0;
            stage.getViewport().unproject(tempv);
            buttons.touchDragged(tempv.x, tempv.y);
        }
        // Returns false even after passing the drag to the buttons.
        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        if (!initialized) {
            return false;
        }
        if (menu.isEnabled()) {
            menu.mouseMoved(screenX, screenY);
            return true;
        }
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }

    @Override
    public void menuSelection(String selection, int id) {
        // Closes the menu before acting on any choice, Cancel included.
        menu.disable();
        if (selection.equals(VNScreen.MENU_TEXTBOX)) {
            toggleTextHidden();
        } else if (selection.equals(VNScreen.MENU_SAVE)) {
            startSave();
        } else if (selection.equals(VNScreen.MENU_LOAD)) {
            load();
        } else if (selection.equals(VNScreen.MENU_RETURN)) {
            returnMain();
        } else if (selection.equals(VNScreen.MENU_SCREENMODE)) {
            screen_modes.nextScreenMode();
            refreshScreenMode();
        }
    }

    public void startSave() {
        // Capture is deferred to the next render so the screenshot is drawn without the menu.
        do_save = true;
        menu.disable();
    }

    public void save(Pixmap thumb) {
        // Cleared so only one screenshot is taken per save request.
        do_save = false;
        sls.enterSaveMode(thumb);
        game.setScreen(sls);
    }

    public void load() {
        sls.enterLoadMode();
        game.setScreen(sls);
    }

    public void returnMain() {
        game.quitGame();
    }

    public void toggleMenu() {
        // When toggleEnabled returns true the menu is removed and re-added, moving it to the end
        // of the stage so it draws above actors added since.
        if (menu.toggleEnabled()) {
            menu.remove();
            stage.addActor(menu);
        }
    }

    @Override
    public void effectFinished(VNEffect effect) {
        // Called before the finished effects are taken out of the list, so when every effect in it
        // has finished this frame, this was the last running one.
        if (++finished_effects == effects.size()) {
            vn.blocked = false;
        }
    }

    @Override
    public void fadeChainStarted() {
        // A fade chain blocks the novel from its start until fadeChainComplete.
        vn.blocked = true;
    }

    @Override
    public void fadeChainComplete() {
        vn.blocked = false;
    }

}
