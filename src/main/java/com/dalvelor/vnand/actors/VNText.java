/*
 * Dialogue text that reveals characters over time: update appends the characters due by elapsed
 * time and calls the callback once when all are shown. A second constructor shows the full text at
 * once and never animates. draw renders the revealed text with the font asset.
 */
package com.dalvelor.vnand.actors;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.dalvelor.vnand.utils.assethandling.assets.FontAsset;
import com.dalvelor.vnand.utils.text.ITextRenderEvent;

public class VNText {
	private char[] target_text;
	public boolean animating;
	public String text;
	private float char_per_sec, time_elapsed, total_time;
	private int chars_in;
	private ITextRenderEvent callback;
	private StringBuilder current_sb = new StringBuilder();
	public FontAsset font;
	public int lines, height;
	
	public VNText(String text, FontAsset font, ITextRenderEvent ev, float char_per_sec) {
		callback = ev;
		animating = true;
		this.text = "";
		this.char_per_sec = char_per_sec;
		time_elapsed = 0f;
		target_text = text.toCharArray();
		// Full reveal time; 40 characters at 20 per second take 2 seconds.
		total_time = target_text.length / this.char_per_sec;
		chars_in = 0;
		
		setFont(font);
	}
	
	// Don't animate, just render
	public VNText(String text, FontAsset font) {
		// char_per_sec, total_time and callback stay unset, which is fine because update returns
		// at once when not animating.
		target_text = text.toCharArray();
		current_sb = new StringBuilder(text);
		animating = false;
		
		updateText();
		setFont(font);
	}
	
	private void updateText() {
		text = current_sb.toString();
	}
	
	public void update(float dt) {		
		if (!animating) return;
		time_elapsed += dt;
		
		// After 0.5 of 2 seconds with 40 characters, cnum is 10; the min clamps overshoot past
		// total_time.
		int cnum = (int) Math.min(Math.floor(time_elapsed / total_time * target_text.length), target_text.length); 
		int delta = cnum - chars_in;
		
		// Append new stuff to end
		for (int i = chars_in; i < chars_in+delta; i++) {
			current_sb.append(target_text[i]);
		}
		updateText();
		
		chars_in = chars_in + delta;
		
		// Clearing animating first means the callback fires only once; empty text finishes on the
		// first update since chars_in 0 meets length 0.
		if (chars_in >= target_text.length) {
			animating = false;
			callback.finishedRender(this);
		}
	}
	
	public void draw(Batch batch, float x, float y) {
		// y is treated as the top, shifted down by the font size.
		float uy = y - font.size;
		
		font.getAsset().font.draw(batch, text, x, uy);
	}

	public void flush() {
		// Skip to end
		if (time_elapsed < total_time) {
			time_elapsed = total_time;
		}
	}
	
	public void setFont(FontAsset font) {
		this.font = font;
		// height mirrors the font size and is refreshed whenever the font changes.
		height = this.font.getAsset().size;
		
	}

}
