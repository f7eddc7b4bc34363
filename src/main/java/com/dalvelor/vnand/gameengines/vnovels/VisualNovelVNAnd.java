/*
 * Plays a novel kept in a folder, reading each kind of asset either from an optional zip archive
 * or from a loose subfolder. The constructor fixes the screen settings, queues main.scr, opens
 * whichever of the four archives exist, then reads the image resolution from img.ini and the
 * default screen mode from vnand.ini. Each asset getter checks the matching has_ flag to pick
 * archive or folder, and on failure falls back to an error image, a null sound, empty music or
 * main.scr. Images are scaled by image_scalex and image_scaley so art made at img.ini's resolution
 * fills the 256x192 frame. init loads fonts into the current VNScreen and cleanup closes the
 * archives.
 */
package com.dalvelor.vnand.gameengines.vnovels;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.MusicLoader;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.math.Rectangle;
import com.dalvelor.util.config.INILoader;
import com.dalvelor.vnand.VNAnd;
import com.dalvelor.vnand.gameengines.vnovels.script.InstructionSet;
import com.dalvelor.vnand.gameengines.vnovels.script.vndsparse.VNDSLiteParser;
import com.dalvelor.vnand.gameengines.vnovels.vnmusics.VNNormalMusic;
import com.dalvelor.vnand.gameengines.vnovels.vnsprites.VNSingleSprite;
import com.dalvelor.vnand.screens.VNScreen;
import com.dalvelor.vnand.utils.ArchiveFileHandleResolver;
import com.dalvelor.vnand.utils.FileUtil;
import com.dalvelor.vnand.utils.assethandling.assets.FontAsset;
import com.dalvelor.vnand.utils.assethandling.assets.ImageAsset;
import com.dalvelor.vnand.utils.text.VNFont;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

//Engine for playing VNDS games
public class VisualNovelVNAnd extends VisualNovel
{
	FreeTypeFontGenerator font_generator;
	/**
	 * Each has_ flag is true only when its archive opened, and decides whether a getter reads from
	 * that archive or from the matching subfolder.
	 */
	boolean has_foreground_zip;
	ZipFile foreground_zip;
	boolean has_background_zip;
	ZipFile background_zip;
	boolean has_script_zip;
	ZipFile script_zip;
	boolean has_sound_zip;
	ZipFile sound_zip;
	/**
	 * Created only when sound.zip opens, with loaders that resolve paths inside that archive.
	 */
	AssetManager soundman;
	/**
	 * Set once by loadVNAndSettings during construction; it is "ds_right" unless vnand.ini names
	 * another mode.
	 */
	String default_screen_mode;
	
	/**
	 * Extension lists handed to the FileUtil lookups along with each asset name.
	 */
	static String[] sound_exts = {"ogg", "mp3", "wav", "aac", "mid"}; 
	static String[] image_exts = {"png", "jpg", "jpeg", "bmp"};
	
	public VisualNovelVNAnd(FileHandle novel_fh) 
	{
		super(novel_fh);	
		// Settings are built before anything else reads them, and the first jump targets main.scr.
		makeSettings();
		variables.setVariable("selected", 0, true);
		setJump("main.scr");
		
		
		FileHandle sz = this.novel_fh.child("script.zip");
		FileHandle bz = this.novel_fh.child("background.zip");
		FileHandle fz = this.novel_fh.child("foreground.zip");
		FileHandle oz = this.novel_fh.child("sound.zip");
		// A failure opening one archive skips it and the archives after it: their has_ flags stay
		// false and they are read from loose folders instead.
		try {
			if (sz.exists())
			{
				script_zip = new ZipFile(sz.file());
				has_script_zip = true;
			}
			else
				has_script_zip = false;
			if (bz.exists())
			{
				background_zip = new ZipFile(bz.file());
				has_background_zip = true;
			}
			else
				has_background_zip = false;
			if (fz.exists())
			{
				foreground_zip = new ZipFile(fz.file());
				has_foreground_zip = true;
			}
			else
				has_foreground_zip = false;
			if (oz.exists())
			{
				sound_zip = new ZipFile(oz.file());
				has_sound_zip = true;
				// Music loading through soundman must also go through the archive resolver, so the
				// default MusicLoader is replaced.
				ArchiveFileHandleResolver resolver = new ArchiveFileHandleResolver(sound_zip);
				soundman = new AssetManager(resolver);
				soundman.setLoader(Music.class, new MusicLoader(resolver));
			}
			else
				has_sound_zip = false;
		} catch (ZipException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Runs after the archives are opened, whether or not that step failed.
		readImageRes();	
		loadVNAndSettings();
	}
	
	/**
	 * Starts from 256x192 at scale 1 and keeps those values when img.ini is missing or unreadable.
	 * Keys match in any case. For width=512 and height=384 the scales become 256/512 = 0.5 and
	 * 192/384 = 0.5. A non-numeric value throws NumberFormatException out of the constructor.
	 */
	public void readImageRes()
	{
		image_width = 256;
		image_height = 192;
		image_scalex = 1;
		image_scaley = 1;
		FileHandle fh = this.novel_fh.child("img.ini");
		if (!fh.exists())
			return;
		HashMap<String, String> image_ini;
		try {
			image_ini = INILoader.loadBasicINI(new BufferedReader(fh.reader()));
		} catch (IOException e) 
		{
			return;
		}
		for (String key : image_ini.keySet())
		{
			if (key.toLowerCase().equals("width"))
				image_width = Integer.parseInt(image_ini.get(key));
			else if (key.toLowerCase().equals("height"))
				image_height = Integer.parseInt(image_ini.get(key));
		}
		
		image_scalex = 256f / image_width;
		image_scaley = 192f / image_height;
		
	}
	
	/**
	 * Fonts are loaded first, then the Android temp directory that extracted sounds use is
	 * emptied.
	 */
	@Override
	public void init()
	{
		loadFonts();
		FileUtil.cleanAndroidTempDirectory();
	}
	
	@Override
	public void cleanup()
	{
		// Empties the same temp directory that getSound and getMusic extract into.
		FileUtil.cleanAndroidTempDirectory();
		try {
			for (ZipFile zip : new ZipFile[] {script_zip, background_zip, foreground_zip, sound_zip})
				if (zip != null)
					zip.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The built-in textbox gets the novel's image scale, so it lines up with scaled backgrounds.
	 */
	@Override
	public VNSprite getFullTextbox() 
	{
		Texture texture = new Texture(Gdx.files.internal("sprites/textbox.png"));
		texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        Sprite ts = new Sprite(texture);
        VNSprite s = new VNSingleSprite(ts);
        scaleSprite(s);
        s.setPosition(0, 0);
        return s;
	}

	@Override
	public VNSprite getPartialTextbox() {
		Texture texture = new Texture(Gdx.files.internal("sprites/partial_textbox.png"));
		texture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
        Sprite s = new Sprite(texture);
        s.setOrigin(0, 0);
        s.setPosition(0, 0);
        return new VNSingleSprite(s);
	}

	@Override
	public VNSprite getCustomTextbox(String name) {
		FileHandle fh = novel_fh.child("ui/" + name);
		Texture texture = new Texture(fh);
		texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        Sprite ts = new Sprite(texture);
        VNSprite s = new VNSingleSprite(ts);
        scaleSprite(s);
        s.setPosition(0, 0);
        return s;
	}
	
	@Override
	public FileHandle getSaveLoc()
	{
		// Saves are kept apart per novel by the novel folder's name.
		return Gdx.files.external("vnand/save/vnds/" + novel_fh.name());
	}

	/**
	 * Reads from the script/ folder of script.zip when present, else from the loose script folder.
	 * In the archive, a missing entry makes getEntry return null, so getInputStream throws and the
	 * fallback below handles it.
	 */
	@Override
	public void loadScript(String script) throws IOException 
	{
		BufferedReader reader;
		try
		{
			if (has_script_zip)
			{
				InputStream is = script_zip.getInputStream(script_zip.getEntry("script/" + script));
				reader = new BufferedReader(new InputStreamReader(is));
			}
			else
			{
				FileHandle fh = novel_fh.child("script/" + script);
				reader = new BufferedReader(fh.reader());
			}
		}catch (Exception e)
		{
			Gdx.app.error("Script", "Script " + script + " not found. Going to main.scr", e);
			// Any failure to open a script falls back to main.scr; if main.scr itself cannot be
			// opened, the failure is thrown to the caller.
			if (script.equals("main.scr"))
				throw new IOException("Script main.scr not found", e);
			loadScript("main.scr");
			return;
		}
		try
		{
			// The reader is closed in finally even when parsing throws.
			loadScript(reader);
		}
		finally
		{
			reader.close();
		}
	}
	
	private void loadScript(BufferedReader reader) throws IOException
	{
		// A fresh InstructionSet bound to this engine is parsed into, then replaces the current
		// one.
		VNDSLiteParser p = new VNDSLiteParser(new InstructionSet(this));
		p.parseScript(reader);
		instructionset = p.iset;
	}
	
	private void scaleSprite(VNSprite s)
	{
		// Scale 1 on both axes leaves the sprite untouched.
		if (image_scalex == 1 && image_scaley == 1)
			return;
		s.setScale(image_scalex, image_scaley);
	}

	@Override
	public VNSprite getBackground(String name) {
		VNSprite s = null;
		try
		{
			FileHandle fh; 
			if (has_background_zip)
				fh = FileUtil.getFileFromZip(background_zip, "background/" + name, image_exts, null);
			else
				fh = novel_fh.child("background/" + name);
			Texture texture = new Texture(fh);
			texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
	        Sprite ts = new Sprite(texture);
	        s = new VNSingleSprite(ts);
	        scaleSprite(s);
		}
		catch (Exception e)
		{
			Texture texture = new Texture(Gdx.files.internal("sprites/io_error.png"));
			texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
	        Sprite ts = new Sprite(texture);
	        ts.setOrigin(0, 0);
	        ts.setScale(0.5f);
	        s = new VNSingleSprite(ts);
			Gdx.app.error("Background", "Error loading background " + name, e);
		}
		return s;
	}

	@Override
	public Sound getSound(String name) {
		Sound sound;
		try
		{
			FileHandle fh;
			if (has_sound_zip)
				fh = FileUtil.getFileFromZip(sound_zip, "sound/" + name, sound_exts, FileUtil.getAndroidTempDirectory());
			else
				fh = novel_fh.child("sound/" + name);
			sound = Gdx.audio.newSound(fh);
		}
		catch (Exception e)
		{
			sound = null;
			System.out.println("SOUND LOAD ERROR: " + e.getMessage());
		}
		return sound;
	}
	
	@Override
	public VNMusic getMusic(String name) {
		Music music;
		try
		{
			if (has_sound_zip)
			{
				FileHandle sz = FileUtil.getFileFromZip(sound_zip, "sound/" + name, sound_exts, FileUtil.getAndroidTempDirectory());
				return new VNNormalMusic(Gdx.audio.newMusic(sz));
			}
			else
			{
				FileHandle fh = FileUtil.getFileFromDir(novel_fh, "sound/" + name, sound_exts);
				music = Gdx.audio.newMusic(fh);
			}
		}
		catch (Exception e)
		{
			music = null;
			System.out.println("MUSIC LOAD ERROR: " + e.getMessage());
		}
		return new VNNormalMusic(music);
	}
	

	@Override
	public VNSprite getImage(String name, String params) {
		// Only "foreground" and "background" are recognised; any other params value returns null.
		if (params.equals("foreground"))
			return getSprite(name);
		else if (params.equals("background"))
			return getBackground(name);
		return null;
	}
	
	private VNSprite getSprite(String name)
	{
		VNSprite s;
		try
		{
			FileHandle fh;
			if (has_foreground_zip)
				fh = FileUtil.getFileFromZip(foreground_zip, "foreground/" + name, image_exts, null);
			else 
				fh = novel_fh.child("foreground/" + name);
			Texture texture = new Texture(fh);
			texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			Sprite ts = new Sprite(texture);
			s = new VNSingleSprite(ts);
	        scaleSprite(s);
		}
		catch (Exception e)
		{
			Texture texture = new Texture(Gdx.files.internal("sprites/error_sprite.png"));
			texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
	        Sprite ts = new Sprite(texture);
	        ts.setOrigin(0, 0);
	        ts.setScale(0.5f);
	        s = new VNSingleSprite(ts);
			System.out.println("IMG LOAD ERROR: " + e.getMessage());
		}
		return s;
	}

	@Override
	public VNSprite getAnimation(String[] names, float delay) {
		return null;
	}

	@Override
	public VNSprite getBackgroundAnimation(String[] names, float delay,
			int loop_times) {
		return null;
	}
	
	@Override
	public void positionImage(ImageAsset asset, float x, float y)
	{
		//y is measured from the top of the screen
		float ny = VNAnd.settings.getSetting("height") - asset.getAsset().getScaleY()*asset.getHeight() - y;
		asset.setPosition(x, ny);
		
	}
	
	@Override
	public ScreenModeManager makeScreenModeManager()
	{
		ScreenModeManager out = new ScreenModeManager();
		out.addMode(new ScreenMode("full", ScreenMode.Mode.SINGLE, ScreenMode.TextboxMode.DEFAULT_FULL, new Rectangle(20,170,210,150), "default", false, null));
		out.addMode(new ScreenMode("ds_right", ScreenMode.Mode.DUAL_RIGHT, ScreenMode.TextboxMode.NONE, new Rectangle(20,170,210,150), "default", false, null));
		out.addMode(new ScreenMode("full_bottom", ScreenMode.Mode.SINGLE, ScreenMode.TextboxMode.DEFAULT_BOTTOM, new Rectangle(20,60,210,60),"default", true, null));

		FileHandle fh = novel_fh.child("ui/modes");
		if (fh.exists())
		{
			for (FileHandle mode : fh.list())
			{
				out.addMode(new ScreenMode(new BufferedReader(mode.reader())));
			}			
		}
		return out;
	}
	
	@Override
	public String getDefaultScreenMode()
	{
		return default_screen_mode;
	}

	private void loadVNAndSettings() //from vnand.ini
	{	
		FileHandle fh = novel_fh.child("vnand.ini");
		if (fh.exists())
		{
			HashMap<String, String> data = null;
			try {
				data = INILoader.loadBasicINI(new BufferedReader(fh.reader()));
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (data != null && data.get("defaultmode") != null)
				default_screen_mode = data.get("defaultmode").trim();
			else
				default_screen_mode = "ds_right";
		}
		else
		{
			default_screen_mode = "ds_right";
		}
	}

	@Override
	public void loadFonts() 
	{
		FileHandle fh = novel_fh.child("default.ttf");
		if (!fh.exists())
			fh = Gdx.files.internal("fonts/sazanami.ttf");
		makeFontParam(fh, "default", 12);		
		
		FileHandle fontini = novel_fh.child("ui/fonts.ini");
		if (fontini.exists())
		{
			HashMap<String, String> data = null;
			try {
				data = INILoader.loadBasicINI(new BufferedReader(fontini.reader()));
			} catch (IOException e) {
				e.printStackTrace();
			}
			String name, f;
			int size;
			FileHandle fontfh;
			for (String key : data.keySet())
			{
				String[] fontinfo = data.get(key).split(",");
				name = key;
				f = fontinfo[0].trim();
				size = Integer.parseInt(fontinfo[1].trim());
				if (f.equals("default"))
					fontfh = fh;
				else
					fontfh = novel_fh.child("ui/fonts/" + f);
				makeFontParam(fontfh, name, size);
			}
		}		
	}
	
	private void makeFontParam(FileHandle fh, String name, int size)
	{
		FreeTypeFontGenerator.FreeTypeFontParameter param = VNFont.getDefaultParams(size);
		param.borderWidth = 0.5f;
		FontAsset fa = getFont(fh, size/2, 4, param);
		((VNScreen)VNAnd.current_screen).text.addFont(name, fa);
	}

	@Override
	protected void makeSettings()
	{
		settings = new VNSettings();
		settings.setSetting("width", 256);
		settings.setSetting("height", 192);
		settings.setSetting("dual_screen", 1);
		settings.setSetting("text_screen", 1);
	}

}
