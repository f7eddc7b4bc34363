/*
 * Draws a vertical pop-up menu from stacked sprite pieces, one text entry per row, and reports
 * which entry the user picks. Input handlers convert screen coordinates through the stage viewport
 * and track three indices: hovering (pointer over, no press), selecting (where a press began) and
 * over (where the pointer is now). A selection fires only when touchUp lands on the entry the
 * press started on. Nothing is drawn until enable() is called, and the actor must be on a stage
 * before input arrives because each handler calls getStage().
 */
package com.dalvelor.vnand.actors;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.dalvelor.vnand.utils.text.VNFont;

public class MenuActor extends Actor {
	String[] entries;
	Sprite menu_top;
	Sprite menu_middle;
	Sprite menu_bottom;
	Sprite menu_sep;
	VNFont font;
	IMenuSelection isel;
	
	Vector3 tempv;
	Rectangle[] entry_rects;
	
	int hovering;
	int selecting;
	int over;
	private boolean enabled;
	
	public MenuActor(String[] entries, IMenuSelection isel, VNFont font, Sprite[] menu_parts, float x, float y) {
		init(entries, isel, font, menu_parts, x, y);
	}
	
	/**
	 * Default look: four sprite pieces loaded from internal files, each scaled to half size about
	 * its bottom-left origin, plus a black font.
	 */
	public MenuActor(String[] entries, IMenuSelection isel, float x, float y) {
		Texture top = new Texture(Gdx.files.internal("sprites/menu_top.png"));
		top.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		Sprite stop = new Sprite(top);
		stop.setOrigin(0, 0);
		stop.setScale(0.5f);
		
		Texture middle = new Texture(Gdx.files.internal("sprites/menu_middle.png"));
		middle.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		Sprite smiddle = new Sprite(middle);
		smiddle.setOrigin(0, 0);
		smiddle.setScale(0.5f);
		
		Texture bottom = new Texture(Gdx.files.internal("sprites/menu_bottom.png"));
		bottom.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		Sprite sbottom = new Sprite(bottom);
		sbottom.setOrigin(0, 0);
		sbottom.setScale(0.5f);
		
		Texture sep = new Texture(Gdx.files.internal("sprites/menu_sep.png"));
		sep.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		Sprite ssep = new Sprite(sep);
		ssep.setOrigin(0, 0);
		ssep.setScale(0.5f);
		
		VNFont font = new VNFont(Gdx.files.internal("fonts/sazanami.ttf"), "sazanami8", 8, 4, 5);
		font.font.setColor(0.0f, 0.0f, 0.0f, 1.0f);
		
		init(entries, isel, font, new Sprite[] {stop, smiddle, sbottom, ssep}, x, y);
	}
	
	/**
	 * Expects menu_parts in the order top, middle, bottom, separator.
	 */
	private void init(String[] entries, IMenuSelection isel, VNFont font, Sprite[] menu_parts, float x, float y) {
		this.tempv = new Vector3();
		
		this.entries = entries;
		menu_top = menu_parts[0];
		menu_middle = menu_parts[1];
		menu_bottom = menu_parts[2];
		menu_sep = menu_parts[3];	
		
		this.enabled = false;
		
		this.setPosition(x, y);
		
		this.font = font;
		this.isel = isel;
		
		hovering = -1;
		selecting = -1;
		over = -1;
		
		this.calcRects();
	}
	
	/**
	 * Builds one 92-by-14 hit box per entry, stacked downward so entry 0 is topmost and the last
	 * entry sits at getY(). For three entries at y 100 the boxes span 128–142, 114–128 and
	 * 100–114. The boxes hold absolute coordinates, so call this again after moving the actor.
	 */
	public void calcRects() {
		final int height = 14;
		
		this.entry_rects = new Rectangle[this.entries.length];
		float y = this.getY() + (height*this.entries.length);
		for (int i=0; i<this.entries.length; i++) {
			this.entry_rects[i] = new Rectangle(getX(), y - height, 92, height);
			y -= height;
		}
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		if (this.enabled) {
			int size = this.entries.length;
			float x = this.getX();
			float y = this.getY();
			// Rows are drawn bottom up, starting with the last entry at getY(), matching the hit
			// boxes; a one-entry menu gets the bottom piece.
			for (int i=size-1; i>=0; i--) {
				Sprite current = menu_middle;
				if (i==size-1) {
					current = menu_bottom;
				} else if (i==0) { 
					current = menu_top;
				}
				
				// The piece sprites are shared by all rows, so the tint is set on every row:
				// hovered rows darken, a pressed row still under the pointer turns bluish, others
				// go back to white.
				if (i==hovering) {
					current.setColor(0.65f, 0.55f, 0.55f, 1);
				} else if (this.selecting==i && this.selecting==this.over) {
					current.setColor(0.8f, 0.8f, 1, 1);
				} else {
					current.setColor(1, 1, 1, 1);
				}
				current.setPosition(x, y);
				current.draw(batch);
				
				// if not first element draw separator
				if (i!=0) {
					menu_sep.setPosition(x, y+14);
					menu_sep.draw(batch);
				}
				
				// Centres the text in a 96-unit row: six characters at font width 8 start (96 -
				// 48) / 2 = 24 units in.
				float tx = ((96 - entries[i].length()*font.width) / 2f) + x;
				
				font.font.draw(batch, entries[i], tx, y+10);
				// Each row advances 14 units, the height of its entry_rects box.
				y += 14;
			}
		}
	}
	

	/**
	 * A new press clears hover and records the entry hit, or -1; returning false leaves the event
	 * unhandled.
	 */
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		this.hovering = -1;
		this.tempv.x = screenX;
		this.tempv.y = screenY;
		this.tempv.z = 0;
		getStage().getViewport().unproject(this.tempv);
		this.selecting = inside(tempv);
		this.over = this.selecting;
		return false;
	}
	
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		this.tempv.x = screenX;
		this.tempv.y = screenY;
		this.tempv.z = 0;
		getStage().getViewport().unproject(this.tempv);
		this.over = this.inside(this.tempv);
		if (this.selecting!=-1 && this.selecting==this.over) {
			this.isel.menuSelection(this.entries[this.selecting], this.selecting);
		}
		
		// On desktop the released entry stays highlighted as a mouse hover.
		if ((Gdx.app.getType() == Application.ApplicationType.Desktop 
				|| Gdx.app.getType() == Application.ApplicationType.Desktop)) {
			this.hovering = this.over;
		}
		this.selecting = -1;
		this.over = -1;
		return false;
	}
	
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		this.tempv.x = screenX;
		this.tempv.y = screenY;
		this.tempv.z = 0;
		getStage().getViewport().unproject(this.tempv);
		this.over = this.inside(this.tempv);
		return false;
	}
	
	private int inside(Vector3 loc) {
		int sel = -1;
		for (int i=0; i<this.entry_rects.length; i++) {
			if (this.entry_rects[i].contains(tempv.x, tempv.y)) {
				sel = i;
				break;
			}
		}
		return sel;
	}
	
	public boolean mouseMoved(int screenX, int screenY) {
		if (selecting>=0) {
			this.hovering = -1;
			return false;
		}
		this.tempv.x = screenX;
		this.tempv.y = screenY;
		this.tempv.z = 0;
		getStage().getViewport().unproject(this.tempv);
		this.hovering = this.inside(tempv);
		return false;
	}
	
	/**
	 * Showing the menu drops any press or hover state left from earlier use.
	 */
	public void enable() {
		this.enabled = true;
		this.selecting = -1;
		this.hovering = -1;
	}
	
	public void disable() {
		this.enabled = false;
	}
	
	public boolean isEnabled() {
		return this.enabled;
	}
	
	public boolean toggleEnabled() {
		if (this.enabled) {
			this.disable();
			return false;
		} else {
			this.enable();
			return true;
		}
	}
}
