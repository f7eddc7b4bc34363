/*
 * Holds one screen layout: orientation, textbox mode, text rectangle, font name, a wait-clear flag
 * and a default textbox sprite, built either from explicit values or from a basic INI read off a
 * reader. Both constructors reach the novel through VNAnd.current_screen cast to VNScreen, so they
 * need that screen active with its vn set.
 */
package com.dalvelor.vnand.gameengines.vnovels;

import com.badlogic.gdx.math.Rectangle;
import com.dalvelor.util.config.INILoader;
import com.dalvelor.vnand.VNAnd;
import com.dalvelor.vnand.screens.VNScreen;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.HashMap;

/**
 * This class describes a screen layout for choreographing visual novels.
 * 
 * 
 */
public class ScreenMode
{
	public static enum Mode
	{
		DUAL_BOTTOM, DUAL_RIGHT, SINGLE
	}

	public static enum TextboxMode
	{
		DEFAULT_FULL, DEFAULT_BOTTOM, CUSTOM, NONE
	}

	public String name;
	public Mode mode;
	public TextboxMode textbox_mode;
	public Rectangle text_loc;
	public String font;
	public boolean wait_clear;
	public VNSprite default_textbox;

	public ScreenMode(String name, Mode mode, TextboxMode textbox_mode, Rectangle text_loc, String font, boolean wait_clear, String default_textbox)
	{
		this.name = name;
		this.mode = mode;
		this.textbox_mode = textbox_mode;
		this.text_loc = text_loc;
		this.font = font;
		this.wait_clear = wait_clear;
		// A null name leaves default_textbox null instead of looking one up.
		if (default_textbox != null)
			this.default_textbox = ((VNScreen) VNAnd.current_screen).vn.getCustomTextbox(default_textbox);
	}

	/**
	 * Load a ScreenMode from a BufferedReader.
	 * 
	 * @param reader
	 */
	public ScreenMode(BufferedReader reader)
	{
		HashMap<String, String> data = null;

		try
		{
			data = INILoader.loadBasicINI(reader);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		name = data.get("name").trim();

		String m = data.get("orientation").trim();
		// An unrecognised value leaves mode null, as no check matches; the same holds for
		// textbox_mode below, and each trimmed key must be present.
		if (m.equals("single"))
			this.mode = Mode.SINGLE;
		if (m.equals("dual-bottom"))
			this.mode = Mode.DUAL_BOTTOM;
		if (m.equals("dual-right"))
			this.mode = Mode.DUAL_RIGHT;

		String t = data.get("textbox").trim();
		if (t.equals("custom"))
			this.textbox_mode = TextboxMode.CUSTOM;
		if (t.equals("default-bottom"))
			this.textbox_mode = TextboxMode.DEFAULT_BOTTOM;
		if (t.equals("default-full"))
			this.textbox_mode = TextboxMode.DEFAULT_FULL;

		String wc = data.get("waitclear").trim();
		// Only the exact text true after trimming sets wait_clear; anything else, including True,
		// gives false.
		wait_clear = wc.equals("true");

		String tl = data.get("textloc").trim();

		String[] tlp = tl.split(",");
		// rescale to the image scale, flipping y to bottom-up coordinates
		
		float x = Float.parseFloat(tlp[0]) * ((VNScreen) VNAnd.current_screen).vn.image_scalex;
		// Flips y against image_height before scaling: with image_height 600 and image_scaley 1, a
		// textloc y of 100 becomes 500.
		float y = (((VNScreen) VNAnd.current_screen).vn.image_height - Float.parseFloat(tlp[1])) * ((VNScreen) VNAnd.current_screen).vn.image_scaley;
		float w = Float.parseFloat(tlp[2]) * ((VNScreen) VNAnd.current_screen).vn.image_scalex;
		float h = Float.parseFloat(tlp[3]) * ((VNScreen) VNAnd.current_screen).vn.image_scaley;

		text_loc = new Rectangle(x, y, w, h);

		// Unlike the keys above, defaulttextbox and font are taken untrimmed.
		default_textbox = ((VNScreen) VNAnd.current_screen).vn.getCustomTextbox(data.get("defaulttextbox"));

		this.font = data.get("font");

	}
}
