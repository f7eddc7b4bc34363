/*
 * Scene2d actor for one game-menu row: init wires the font, screen and sort weight, sets a fixed
 * 318x85 size and adds touch and hover listeners. Hovering sets highlighted, and a touch released
 * while still highlighted calls the screen's makeGame with this entry. Drawing tints the thumbnail
 * red when highlighted, then writes the wrapped name and, under it, the format name.
 */
package com.dalvelor.vnand.actors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.dalvelor.vnand.VNAnd;
import com.dalvelor.vnand.screens.GameMenuScreen;
import com.dalvelor.vnand.utils.text.VNFont;

/**
 * Abstract base class that represents a renderable entry on the
 * game selection menu
 *
 */

public abstract class VNEntry extends Actor {
	public String name;
	private String disp_name;
	protected Sprite thumbnail;
	protected String format_name;
	/**
	 * Sort key for ALPHABETIZE; lower values come first.
	 */
	public int type_weight;
	
	public boolean highlighted;
	
	GameMenuScreen screen;
	GlyphLayout layout;
	private VNFont font;
	
	public static final VNGameAlphabetize ALPHABETIZE = new VNGameAlphabetize();
	
	public VNEntry() {
		type_weight = 1;
		highlighted = false;
	}
	
	/**
	 * cacheThumbnail runs before any field here is set, so subclass state it uses must already be
	 * assigned.
	 */
	protected void init(String name, GameMenuScreen screen, VNFont font, String format_name, int weight) {
		cacheThumbnail();
		this.font = font;
		this.screen = screen;
		this.name = name;
		this.format_name = format_name;
		this.type_weight = weight;
		layout = new GlyphLayout();
		disp_name = name;
		
		// This size is the hit area the listeners respond to.
		setSize(318, 85);
		
		createClickListener();
	}
	
	private void createClickListener() {
		addListener(new ActorGestureListener() {
			@Override
			public void touchDown(InputEvent event, float x, float y, int pointer, int button) {	
				System.out.println("DOWN: " + pointer + " " + button + " " + name);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				System.out.println("UP: " + pointer + " " + button + " " + name);
				
				// Only activate if the pointer is still over this entry
				if (highlighted) {
					System.out.println("ACTIVATE: " + name);
					// Start game
					callMakeGame();
				}
			}
		});

		addListener(new ClickListener() {
		    @Override
		    public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
		        highlighted = true;
		    }
		    @Override
		    public void exit (InputEvent event, float x, float y, int pointer, Actor toActor) {
		        highlighted = false;
		    }
		});
	}
	
	private void callMakeGame() {
		screen.makeGame(this);
	}
	
	public abstract void activate(VNAnd vnand, SpriteBatch batch);
	
	public abstract void cacheThumbnail();
	
	protected abstract Sprite getThumbnail();
	
	/**
	 * draw skips the thumbnail while it is null, so this must be called before it appears.
	 */
	public void loadThumbnail() {
		this.thumbnail = getThumbnail();
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		if (thumbnail != null) {
			if (highlighted) {
				thumbnail.setColor(1f, 0f, 0f, 1f);
			} else {
				thumbnail.setColor(1f, 1f, 1f, 1f);
			}
			
			thumbnail.setPosition(getX(), getY());
			thumbnail.draw(batch);
		}
	
		font.font.setColor(1f,1f,1f,1f);
		// Name block starts 72 above the actor's y, leaving 105 on the left for the thumbnail.
		float gy = getY()+72;
		
		// Wraps the name at 215 wide; layout.height then pushes the format line down, e.g. a
		// 30-high name puts it at y+37.
		layout.setText(font.font, disp_name, 0, disp_name.length(), Color.WHITE, 215f, Align.left, true, null);
		font.font.draw(batch, layout, getX()+105, gy);
		
		font.font.setColor(0.7f,0.7f,1f,1f);
		font.font.draw(batch, format_name, getX()+105, gy-layout.height-5);
	}	
}
