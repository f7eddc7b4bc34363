/*
 * Actor showing a save slot: thumbnail, slot number, a date line and up to three lines of the
 * save's latest text.
 */
package com.dalvelor.vnand.actors;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.dalvelor.vnand.gameengines.vnovels.VNSave;
import com.dalvelor.vnand.utils.text.VNFont;

public class VNSaveSlot extends Actor {
	
	public Sprite thumbnail;
	public VNSave data;
	private VNFont font;
	private String date;
	private String[] text;
	public int num;
	
	public VNSaveSlot(VNSave save, Sprite thumbnail, int slotnum, VNFont font) {
		this.font = font;
		this.data = save;
		this.thumbnail = thumbnail;
		this.num = slotnum;
		// Placeholder; nothing here replaces it.
		date = "XX";
		text = new String[] {"", "", ""};
		
		// With no save or no text, all three lines stay empty.
		if (data != null && data.latest_text != null) {
			String latest = data.latest_text;
			
			if (latest != null) {
				String[] lines = latest.split("\n");
				
				text = new String[] {"", "", ""};
				
				// Keeps at most three lines: "a\nb" gives {"a","b",""}, and a five-line text drops
				// the last two.
				for (int i = 0; i < lines.length && i < 3; i++) {
					text[i] = lines[i];
				}	
			}
		}
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		
		// thumbnail is used without a null check, so a slot needs a sprite.
		thumbnail.setPosition(getX(), getY());
		thumbnail.draw(batch);
		
		font.font.setColor(1f,1f,1f,1f);
		// Text column starts 130 right of the slot, lines stepping down 12 from y+84.
		font.font.draw(batch, "SLOT " + num, getX()+130, getY()+84);
		font.font.draw(batch, date, getX()+130, getY()+72);
		
		font.font.setColor(0.7f,0.7f,1f,1f);
		font.font.draw(batch, text[0], getX()+130, getY()+60);
		font.font.draw(batch, text[1], getX()+130, getY()+48);
		font.font.draw(batch, text[2], getX()+130, getY()+36);

	}
	
}
