/*
 * Shows a paged grid of save slots, six per page, and either writes the running novel into a
 * tapped slot or loads a slot's data back into it, depending on whether enterSaveMode or
 * enterLoadMode was called before the screen was shown. show() builds a fresh stage with a
 * highlight actor, the current page's slots and three sprite buttons (previous page, next page,
 * back), and hide() takes the slots off and disposes the stage and the textures it made. A slot is
 * acted on only when the press and the release land on the same slot, with save_over carrying the
 * pressed or hovered slot between the input callbacks. Slots are numbered from one, and slot N is
 * kept in the save directory as N.sav (JSON save data) beside N.png (its thumbnail).
 */
package com.dalvelor.vnand.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.dalvelor.vnand.VNAnd;
import com.dalvelor.vnand.actors.RectangleActor;
import com.dalvelor.vnand.actors.SpriteActor;
import com.dalvelor.vnand.actors.VNSaveSlot;
import com.dalvelor.vnand.gameengines.vnovels.VNSave;
import com.dalvelor.vnand.gameengines.vnovels.vnsprites.VNSingleSprite;
import com.dalvelor.vnand.utils.text.VNFont;

public class SaveLoadScreen implements Screen, InputProcessor {

	// File location saveslot data should be stored in
	private FileHandle savedir;

	public Stage stage;

	private SpriteBatch batch;
	private ShapeRenderer shape;

	/**
	 * Draws the single highlight box around the pressed or hovered slot.
	 */
	private RectangleActor rects;

	/**
	 * Order matters: 0 is the left arrow, 1 the right arrow, 2 the back button, which buttonHandle
	 * and hide both rely on.
	 */
	private Sprite[] buttons;

	/**
	 * Count of pointers currently down, raised in touchDown and lowered in touchUp; while above
	 * zero mouseMoved skips hover highlighting.
	 */
	private int dragging;
	/**
	 * Slot under the last press or hover, or null; touchUp acts only if the release lands on this
	 * same slot.
	 */
	private VNSaveSlot save_over;

	/**
	 * Actors for the shown page, index 0 to 5; null after show() until loadPage fills them.
	 */
	private VNSaveSlot[] slots;

	private Vector3 tempv;

	private VNAnd game;

	/**
	 * Zero-based and kept across hide and show, so reopening the screen returns to the last page
	 * viewed.
	 */
	public int current_page;

	public static final int slots_per_page = 6;

	VNFont font;

	/**
	 * Screenshot handed in by enterSaveMode, passed to fullSave for each save and disposed in
	 * quitMenu.
	 */
	private Pixmap thumbnail; // screenshot
	// has a reference whether we're loading or saving
	public enum FILEMODE {
		SAVE,
		LOAD
	}
	/**
	 * Null until enterSaveMode or enterLoadMode runs; any mode other than SAVE is handled as a
	 * load.
	 */
	private FILEMODE mode;

	public SaveLoadScreen(FileHandle savedir, SpriteBatch batch, ShapeRenderer shape, VNAnd game) {
		this.savedir = savedir;
		slots = new VNSaveSlot[slots_per_page];
		this.game = game;
		this.shape = shape;
		tempv = new Vector3(0, 0, 0);
		this.batch = batch;
		// Replaced by a smaller font in show() before any slot is built with it.
		font = new VNFont(Gdx.files.internal("fonts/sazanami.ttf"), "sazanami", 16, 8, 2);
	}

	// Saves to or loads from the clicked slot, depending on the current mode
	public void processSaveSlot(VNSaveSlot slot) {
		if(mode == FILEMODE.SAVE) {
			save(slot);
			return;
		}
		load(slot);
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		batch.begin();
		stage.draw();

		batch.end();
	}

	@Override
	public void resize(int width, int height) {
		// Passing true centres the camera, keeping the 640x480 world's origin at the bottom-left
		// of the view.
		stage.getViewport().update(width, height, true);
	}

	@Override
	public void show() {
		// Resets press state so a press begun on another screen does not count here.
		dragging = 0;
		save_over = null;
		// Slot and button positions below are in these 640x480 world units, with y growing upward.
		stage = new Stage(new ExtendViewport(640, 480));

		rects = new RectangleActor(shape);
		stage.addActor(rects);

		// Clears references to the previous showing's actors, whose textures hide() already
		// disposed, so loadPage does not remove or dispose them a second time.
		for (int i = 0; i < slots_per_page; i++) {
			slots[i] = null;
		}

		font = new VNFont(Gdx.files.internal("fonts/sazanami.ttf"), "sazanami", 12, 4, 3);

		Gdx.input.setInputProcessor(this);
		// Reloads the page that was open when the screen was last hidden.
		loadPage(current_page);

		// make the arrows for flipping the page
		Texture t = new Texture(Gdx.files.internal("sprites/arrow.png"));
		t.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		Sprite ra = new Sprite(t);
		ra.setOrigin(0, 0);
		ra.setScale(0.5f);
		ra.setPosition(400, 390);
		// The copy shares texture t with the right arrow and is mirrored into the left arrow, so
		// only one arrow texture needs disposing.
		Sprite la = new Sprite(ra);
		la.flip(true, false);
		la.setPosition(300, 390);

		SpriteActor sa = new SpriteActor();
		sa.addSprite(new VNSingleSprite(la));
		sa.addSprite(new VNSingleSprite(ra));

		// back button
		Texture tback= new Texture(Gdx.files.internal("sprites/back.png"));
		tback.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		Sprite sback = new Sprite(tback);
		sback.setOrigin(0, 0);
		sback.setScale(0.5f);
		sback.setPosition(500, 390);
		sa.addSprite(new VNSingleSprite(sback));
		stage.addActor(sa);
		buttons = new Sprite[]{la, ra, sback};
	}

	/**
	 * Loads the six slots of a zero-based page, for example page 2 reading files 13 to 18, and
	 * places them two per row.
	 */
	private void loadPage(int pagenum) {
		current_page = pagenum;
		// try to load each possible file into the slot

		// layout novel slots in 3 rows of 2
		int x = 0;
		// Rows sit at y 284, 180 and 76 because y drops by 104 after each second slot.
		int y = 284;
		int start = pagenum * slots_per_page;
		int lsnum = 0;
		// i is the one-based slot number on disk, while lsnum is its index 0 to 5 in slots.
		for (int i = pagenum * slots_per_page + 1; i <= start + slots_per_page; i++) {
			// Takes the old slot actor off the stage before it is replaced, and frees its own
			// thumbnail texture.
			if (slots[lsnum] != null) {
				slots[lsnum].remove();
				slots[lsnum].thumbnail.getTexture().dispose();
			}
			// A slot counts as used when its .sav file exists, and its thumbnail is then read from
			// the .png of the same number.
			FileHandle fh = savedir.child(i + ".sav");
			if (fh.exists()) {
				Json json = new Json();
				// Reads in the sava data
				VNSave save = json.fromJson(VNSave.class, fh.reader());
				// loads the thumbnail image
				Texture thumbnail = new Texture(savedir.child(i + ".png"));
				thumbnail.setFilter(TextureFilter.Linear, TextureFilter.Linear);
				Sprite s = new Sprite(thumbnail);
				s.setOrigin(0, 0);
				s.setScale(0.5f);
				// makes the save slot with title, thumbail, and other data
				slots[lsnum] = new VNSaveSlot(save, s, i, font);
			} else {
				// An empty slot gets the placeholder thumbnail and null data, which load() ignores
				// and save() writes into.
				Texture thumbnail = new Texture(Gdx.files.internal("sprites/none_thumbnail.png"));
				thumbnail.setFilter(TextureFilter.Linear, TextureFilter.Linear);
				Sprite s = new Sprite(thumbnail);
				s.setOrigin(0, 0);
				s.setScale(0.5f);
				slots[lsnum] = new VNSaveSlot(null, s, i, font);
			}


			// Simplifies coordinate locations for placement on screen
			slots[lsnum].setPosition((x%2)*320, y);
			// The column is 0 for even x and 320 for odd x.
			stage.addActor(slots[lsnum]);

			if(x % 2 == 1){
				y -= 104;
			}
			x++;
			lsnum++;
		}
	}

	@Override
	public void hide() {
		// Expects all six slots to have been filled by loadPage since the last show().
		for(int i = 0; i < slots_per_page; i ++){
			slots[i].remove();
			slots[i].thumbnail.getTexture().dispose();
		}
		// The two arrows share one texture; show() makes both textures again.
		buttons[1].getTexture().dispose();
		buttons[2].getTexture().dispose();
		stage.dispose();
		// With the stage null, the touch and mouse handlers return false until show() runs again.
		stage = null;
	}

	@Override
	public void pause() {

	}

	@Override
	public void resume() {

	}

	@Override
	public void dispose() {
	}

	@Override
	public boolean keyDown(int keycode) {
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		// Back leaves the whole application, not just this screen.
		if (keycode == Keys.BACK) {
				Gdx.app.exit();
		}
		return true;
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		// Counted before the null-stage check, so every press is matched by the decrement in
		// touchUp.
		dragging++;

		tempv.x = screenX;
		tempv.y = screenY;
		tempv.z = 0;
		if (stage == null) { return false; }
		// Converts window pixels, with y pointing down, into the stage's 640x480 world.
		stage.getCamera().unproject(tempv);
		// A page button reloads the slots first, so the slot test below runs against the new page.
		int button_hit = buttonIn(tempv);
		if (button_hit >= 0) {
			buttonHandle(button_hit);
		}

		VNSaveSlot save = checkNovelOver(tempv);
		// Stored even when null, so a press off every slot cannot be completed into a selection on
		// release.
		save_over = save;
		highlightNovel(save, 1, 0.6f, 0.6f);
		return true;
	}

	/**
	 * Maps the index from buttonIn: 0 previous page, 1 next page, 2 leave the screen.
	 */
	public void buttonHandle(int num) {
		switch (num) {
		case 0:
			turnPage(-1);
			break;
		case 1:
			turnPage(1);
			break;
		case 2:
			quitMenu();
			break;
		}
	}

	private void turnPage(int delta) {
		int newpage = current_page + delta;
		// Pages below zero are ignored; there is no upper limit, so later pages show only empty
		// slots.
		if (newpage < 0) {return; }
		loadPage(newpage);
	}

	private void quitMenu() {
		// Null in load mode or after an earlier quit, when there is no screenshot to free.
		if (thumbnail != null) {
			thumbnail.dispose();
			thumbnail = null;
		}
		game.gotoNovel();
	}

	/**
	 * Returns the index of the first button whose scaled bounds contain the point, or -1 when none
	 * does.
	 */
	private int buttonIn(Vector3 loc) {
		for (int i = 0; i < buttons.length; i++) {
			if (buttons[i].getBoundingRectangle().contains(loc.x, loc.y)) {
				return i;
			}
		}
		return -1;
	}

	// Make a box around current save slot
	private void highlightNovel(VNSaveSlot novel, float r, float g, float b) {
		if (novel == null) { return; }
		// Clears first so that only one slot is ever boxed.
		rects.clearRectangles();
			rects.addRectangle(
					novel.getX(),
					novel.getY(),
					315,
					75,
					r, g, b, 1);

 	}

	/**
	 * Hit box runs from 5 units left of and below the slot's corner to 320 right and 80 above; a
	 * slot at (320,180) accepts x 315 to 640 and y 175 to 260, and where columns overlap the first
	 * slot in array order wins.
	 */
	public VNSaveSlot checkNovelOver(Vector3 click) {
		for(VNSaveSlot save: slots) {
			if(save != null) {
				// Resized img
				float bottom = save.getY() - 5;
				float top = save.getY() + 80;
				float left = save.getX() - 5 ;
				float right = save.getX() + 320;
			// Are the click coords within bounds
			if (click.x <= right && click.x >= left
						&& click.y <= top && click.y >= bottom) {
					return save;
				}
			}
		}
		return null;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		dragging--;

		tempv.x = screenX;
		tempv.y = screenY;
		tempv.z = 0;

		if (stage == null) { return false; }
		stage.getCamera().unproject(tempv);
		VNSaveSlot novel = checkNovelOver(tempv);

		// A tap completes only when press and release hit the same non-null slot.
		if(novel == save_over && novel != null){
			processSaveSlot(novel);
		}

		rects.clear();

		return true;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		tempv.x = screenX;
		tempv.y = screenY;
		tempv.z = 0;
		if (stage == null) { return false; }
		stage.getCamera().unproject(tempv);
		VNSaveSlot novel = checkNovelOver(tempv);
		// The box stays while the pointer remains over the pressed slot and vanishes once it
		// leaves.
		if(save_over == novel){
			highlightNovel(novel, 1, 0.6f, 0.6f);
		} else {
			rects.clearRectangles();
		}
		return true;
	}

	// to avoid mouse over highlights when on mobile
	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		if (dragging > 0) {
			return true;
		}
		tempv.x = screenX;
		tempv.y = screenY;
		tempv.z = 0;

		if (stage == null) { return false; }

		stage.getCamera().unproject(tempv);

		// Hover uses a darker red than the press highlight.
		dragOver(tempv, 0.8f, 0.4f, 0.4f);

		return true;
	}

	private void dragOver(Vector3 loc, float r, float g, float b) {
		VNSaveSlot novel = checkNovelOver(tempv);
		// Leaving every slot drops the box and forgets the hovered slot; moving onto a different
		// slot boxes it and records it.
		if (novel == null && save_over != null) {
			rects.clearRectangles();
			save_over = null;
		} else if (novel != save_over) {
			highlightNovel(novel, r, g, b);
			save_over = novel;
		}
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		return false;
	}

	/**
	 * Must run before the screen is shown; the screenshot then belongs to this screen until
	 * quitMenu disposes it.
	 */
	public void enterSaveMode(Pixmap thumbnail){
		mode = FILEMODE.SAVE;
		this.thumbnail = thumbnail;
	}

	public void enterLoadMode(){
		mode = FILEMODE.LOAD;
	}

	private void save(VNSaveSlot slot){
		if (slot.data == null) {
		}
		  ((VNScreen) VNAnd.current_screen).vn.fullSave(slot.num + "", thumbnail);
		// Re-reads the files so the slot shows its new data and thumbnail, disposing the old slot
		// textures.
		loadPage(current_page);
	}
	private void load(VNSaveSlot slot){
		// Tapping an empty slot in load mode does nothing and keeps this screen open.
		if (slot.data == null) {
			return;
		}
		  ((VNScreen) VNAnd.current_screen).vn.load(slot.data);
		quitMenu();
	}

}
