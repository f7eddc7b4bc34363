/*
 * Kamishibai-format engine: it reads gamefile.txt from the novel directory with KamishibaiParser,
 * takes over the parser's instruction set, and resolves the image, music and sound directories the
 * parser names, matching file names without regard to case. Images become textured sprites for
 * background animations. Sounds fall back to Wave8Sound when the platform loader fails, and music
 * is routed through the shared MIDI player. It fixes a 200x112 dual-screen layout with one screen
 * mode and one 8-pixel font, tied together by the string names ds_right and default.
 */
package com.dalvelor.vnand.gameengines.vnovels;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.math.Rectangle;
import com.dalvelor.vnand.VNAnd;
import com.dalvelor.vnand.gameengines.vnovels.script.InstructionSet;
import com.dalvelor.vnand.gameengines.vnovels.script.kamishibaiparse.KamishibaiParser;
import com.dalvelor.vnand.gameengines.vnovels.vnsprites.VNAnimatedSprite;
import com.dalvelor.vnand.screens.VNScreen;
import com.dalvelor.vnand.utils.assethandling.assets.FontAsset;
import com.dalvelor.vnand.utils.assethandling.assets.ImageAsset;
import com.dalvelor.vnand.utils.text.VNFont;
import com.dalvelor.vnand.utils.wave8.Wave8Sound;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.zip.ZipFile;

public class VisualNovelKamishibai extends VisualNovel {
    boolean has_music_zip;
    ZipFile music_zip;
    FileHandle music_dir;
    boolean has_sound_zip;
    ZipFile sound_zip;
    FileHandle sound_dir;
    boolean has_image_zip;
    ZipFile image_zip;
    FileHandle image_dir;
    String default_screen_mode;

    /**
     * Settings are made before the script is parsed. Passing null is fine because loadScript
     * ignores its argument.
     */
    public VisualNovelKamishibai(FileHandle novel_fh) {
        super(novel_fh);
        makeSettings();
        try {
            loadScript(null);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void init() {loadFonts();}

    @Override
    public void cleanup() {

    }

    @Override
    public VNSprite getFullTextbox() {
        return null;
    }

    @Override
    public VNSprite getPartialTextbox() {
        return null;
    }

    @Override
    public VNSprite getCustomTextbox(String textbox) {
        return null;
    }

    @Override
    public FileHandle getSaveLoc() {
        return null;
    }

    @Override
    public void loadScript(String gamefile) throws IOException {
        FileHandle scriptfh = novel_fh.child("gamefile.txt");
        KamishibaiParser kp = new KamishibaiParser(new InstructionSet(this));
        BufferedReader reader = new BufferedReader(scriptfh.reader());
        try {
            kp.parseScript(reader);
        } finally {
            reader.close();
        }
        instructionset = kp.iset;
        image_dir = getAnyCaseFile(novel_fh, kp.image_loc);
        music_dir = getAnyCaseFile(novel_fh, kp.music_loc);
        sound_dir = getAnyCaseFile(novel_fh, kp.sound_loc);
    }

    @Override
    public VNSprite getBackground(String name) {
        return null;
    }

    @Override
    public VNSprite getBackgroundAnimation(String[] names, float delay, int loop_times) {
        System.out.println("REACH");
        // Frames are loaded in the order given in names, with one new Texture per frame.
        Sprite[] sprites = new Sprite[names.length];
        for (int i = 0; i < names.length; i++) {
            sprites[i] = loadImage(names[i]);
        }
        return new VNAnimatedSprite(sprites, delay, loop_times);
    }

    private Sprite loadImage(String name) {
        FileHandle rf = getAnyCaseFile(image_dir, name);
        Pixmap p = VNAnd.bitmap_loader.load(rf);
        Texture t = new Texture(p);
        Sprite s = new Sprite(t);
        s.setPosition(0, 0);
        // The origin is set at the corner, so scaling and rotation pivot on the sprite's
        // bottom-left rather than its centre.
        s.setOrigin(0, 0);
        s.setScale(1);
        return s;
    }

    // Looks up a child by exact name first, then case-insensitively
    private FileHandle getAnyCaseFile(FileHandle fh, String name) {
        FileHandle ufh = fh.child(name);
        // The exact name is tried first so the directory is only listed when needed. For example,
        // a request for BG01.PNG with only bg01.png present falls through to the scan, where both
        // lowercase to bg01.png. Returns null when nothing matches.
        if (ufh.exists()) return ufh;
        String cname = name.toLowerCase();
        FileHandle[] files = fh.list();
        for (int i = 0; i < files.length; i++) {
            String rname = files[i].name().toLowerCase();
            if (rname.equals(cname)) return files[i];
        }
        return null;
    }

    @Override
    public Sound getSound(String name) {
        System.out.println("Loading sound from dir " + sound_dir.name());
        System.out.println("Loading sound " + name);
        FileHandle mfh = getAnyCaseFile(sound_dir, name);
        Sound s =null;
        try {
            // Any exception from the platform loader, not just an unsupported format, triggers the
            // Wave8Sound fallback on the same file handle.
            s = Gdx.audio.newSound(mfh);
        } catch (Exception e) {
            s = new Wave8Sound(mfh);
        }
        return s;
    }

    @Override
    public VNMusic getMusic(String name) {
        FileHandle mfh = getAnyCaseFile(music_dir, name);
        // Returns the one shared VNAnd.midi_player after loading this file into it, rather than a
        // separate object per track.
        VNAnd.midi_player.load(mfh);
        return VNAnd.midi_player;
    }

    @Override
    public VNSprite getImage(String name, String params) {
        return null;
    }

    @Override
    public VNSprite getAnimation(String[] names, float delay) {
        return null;
    }

    @Override
    public void positionImage(ImageAsset asset, float x, float y) {

    }

    @Override
    public ScreenModeManager makeScreenModeManager() {
        ScreenModeManager out = new ScreenModeManager();
        // The name ds_right must match getDefaultScreenMode, and the font name default must match
        // the font registered in loadFonts.
        out.addMode(new ScreenMode("ds_right", ScreenMode.Mode.DUAL_RIGHT, ScreenMode.TextboxMode.NONE, new Rectangle(10, 110, 180, 108),
                "default", false, null));
        return out;
    }

    @Override
    public String getDefaultScreenMode() {
        return "ds_right";
    }

    protected void makeSettings() {
        settings = new VNSettings();
        settings.setSetting("width", 200f);
        settings.setSetting("height", 112f);
        // Boolean options are stored as floats, with 1f meaning on.
        settings.setSetting("dual_screen", 1f);
        settings.setSetting("text_screen", 1f);
    }

    @Override
    public void loadFonts() {
        // The font is registered under the name default, which is the name used by the ds_right
        // screen mode and the font tag written into every save.
        FileHandle fh = Gdx.files.internal("fonts/" + "sazanami.ttf");
        FreeTypeFontGenerator.FreeTypeFontParameter param = VNFont.getDefaultParams(8);
        param.size = 8;
        FontAsset fa = getFont(fh, 4, 4, param);
        ((VNScreen)VNAnd.current_screen).text.addFont("default", fa);
    }
}
