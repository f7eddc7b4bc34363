/*
 * Scene2d actor that draws timed text messages with a default BitmapFont at the coordinates given.
 * act removes each message once its time runs out.
 */
package com.dalvelor.anyyes.gdx.anyyes;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.ArrayList;

public class TextOverlayActor extends Actor {
	public class TextOverlay {
		float time_left;
		int x, y;
		String text;
		public TextOverlay(String text, int x, int y, float time) {
			this.text = text;
			this.x = x;
			this.y = y;
			time_left = time;
		}
		
		public boolean tick(float delta) {
			time_left -= delta;
			return time_left <= 0;
		}
	}
	BitmapFont font;
	ArrayList<TextOverlay> text;
	ArrayList<Integer> remove;
	public TextOverlayActor() {
		font = new BitmapFont();
		text = new ArrayList<TextOverlay>();
		remove = new ArrayList<Integer>();
	}
	
	public void addMessage(String text, int x, int y, float time) {
		this.text.add(new TextOverlay(text, x, y, time));
	}

	@Override
	public void act(float delta) {
		for(int i = 0; i < text.size(); i++) {
			// A message added with a time of 0 or less is removed on the next act.
			if(text.get(i).tick(delta)) {
				remove.add(i);
			}
		}
		if(remove.size() == 0) return;
		// Each earlier removal shifts the remaining indices down by one
		for(int i = 0; i < remove.size(); i++) {
			// remove.get(i)-i is an int, so this removes by index, not by object. For example,
			// expired indices 1 and 3 become removals at 1 and then at 2.
			text.remove(remove.get(i)-i);
		}
		remove.clear();
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		for(int i = 0; i < text.size(); i++) {
			TextOverlay to = text.get(i);
			font.draw(batch, to.text, to.x, to.y);
		}
	}
	
	
}
