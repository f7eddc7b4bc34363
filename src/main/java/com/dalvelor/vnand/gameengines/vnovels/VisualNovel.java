/*
 * Base engine state for a visual novel: it owns the instruction set, the variable box and a
 * pending jump, and it converts the current screen's state to a JSON save and back. Script changes
 * are deferred. setJump only records the target and sets blocked, and the next update call does
 * the switch: it unloads sound and most music assets, loads the script, moves to the position or
 * label, clears the request and reinflates assets before stepping the instructions. Loading a save
 * goes through the same path, so the restored script takes effect on the following update.
 * Subclasses supply file lookup, asset creation, fonts and screen modes.
 */
package com.dalvelor.vnand.gameengines.vnovels;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.utils.Json;
import com.dalvelor.vnand.VNAnd;
import com.dalvelor.vnand.actors.VNButton;
import com.dalvelor.vnand.gameengines.vnovels.script.InstructionSet;
import com.dalvelor.vnand.screens.VNScreen;
import com.dalvelor.vnand.utils.ImageUtils;
import com.dalvelor.vnand.utils.assethandling.assets.FontAsset;
import com.dalvelor.vnand.utils.assethandling.assets.ImageAsset;
import com.dalvelor.vnand.utils.assethandling.assets.SpriteAsset;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.Random;

public abstract class VisualNovel {
    public FileHandle novel_fh;
    public VNSettings settings;
    public InstructionSet instructionset;
    public VariableBox variables;
    /**
     * Set by setJump and cleared by update once the pending script has been loaded, so it is true
     * exactly while a jump is waiting.
     */
    public boolean blocked;
    public float image_width, image_height;
    public float image_scalex, image_scaley;
    /**
     * Pending jump request. A non-null jump_script is what makes update perform the jump, and
     * update resets all three fields afterwards.
     */
    String jump_script, jump_label;
    int jump_position;
    public Random r;
    public VisualNovel(FileHandle novel_fh) {
        this.novel_fh = novel_fh;
        this.r = new Random();
        this.variables = new VariableBox();
        instructionset = new InstructionSet(this);
        blocked = false;
    }

    protected abstract void makeSettings();
    public abstract void init();
    public abstract void cleanup();
    public abstract VNSprite getFullTextbox();
    public abstract VNSprite getPartialTextbox();
    public abstract VNSprite getCustomTextbox(String textbox);

    public abstract FileHandle getSaveLoc();

    /**
     * Writes a 256x192 screenshot as base_name.png and the game state as base_name.sav into the
     * same save directory, so the two files pair up by base name.
     */
    public void fullSave(String base_name) {
        FileHandle savedir = getSaveLoc();
        ImageUtils.saveScreenshot(savedir.child(base_name + ".png"), 256, 192);
        save(base_name + ".sav");
    }

    public void fullSave(String base_name, Pixmap thumbnail) {
        FileHandle savedir = getSaveLoc();
        ImageUtils.saveScreenshot(savedir.child(base_name + ".png"), thumbnail, 256, 192);
        save(base_name + ".sav");
    }

    /**
     * The writer is opened with append set to false, so an existing save with the same name is
     * overwritten. A failure on close is only printed.
     */
    public void save(String filename) {
        FileHandle savedir = getSaveLoc();
        FileHandle fh = savedir.child(filename);
        Writer writer = fh.writer(false);
        save(writer);
        try {
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every screen-side field is read from VNAnd.current_screen cast to VNScreen, so this must run
     * while a VNScreen is current. The looping flag is stored as false whenever no music is
     * playing. Only the last three lines of text are kept, and they are always tagged with the
     * font name default.
     */
    public void save(Writer writer) {
        VNSave save = new VNSave();
        save.script = instructionset.current_script;
        save.position = instructionset.getReportedInstructionLocation();
        save.backgrounds = ((VNScreen)VNAnd.current_screen).background_locs;
        save.music = ((VNScreen)VNAnd.current_screen).audio.music_loc;
        save.music_looping = ((VNScreen)VNAnd.current_screen).audio.current_music == null ? false : ((VNScreen)VNAnd.current_screen).audio.music_looping;
        ((VNScreen)VNAnd.current_screen).sprites.fillSave(save);
        save.show_text = ((VNScreen)VNAnd.current_screen).text.textbox_enabled;
        save.latest_text = ((VNScreen)VNAnd.current_screen).text.getLatestLinesAsText(3);
        save.latest_font = "default";
        save.buttons = ((VNScreen)VNAnd.current_screen).buttons.getButtons();
        save.saveVariables(variables);
        Json json = new Json();
        String data = json.toJson(save);
        try {
            writer.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Does nothing when the named save file is not present in the save directory.
     */
    public void load(String filename) {
        FileHandle savedir = getSaveLoc();
        FileHandle fh = savedir.child(filename);
        if (!fh.exists()) return;
        Reader r = fh.reader();
        load(r);
        try {
            r.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void load(Reader reader) {
        Json json = new Json();
        VNSave save = json.fromJson(VNSave.class, reader);
        load(save);
    }

    /**
     * The script and position go through setJump, so they only take effect on the next update,
     * while the rest of the screen is rebuilt immediately here.
     */
    public void load(VNSave save) {
        ((VNScreen)VNAnd.current_screen).buttons.clear();
        setJump(save.script, null, save.position);
        ((VNScreen)VNAnd.current_screen).clearBackgrounds();
        for (String bg : save.backgrounds) {
            ((VNScreen)VNAnd.current_screen).addBackground(getBackground(bg), bg);
        }
        if (save.music != null) ((VNScreen)VNAnd.current_screen).audio.playMusic(getMusic(save.music), save.music, save.music_looping);
        ((VNScreen)VNAnd.current_screen).clearSprites();
        // sprites, sprite_x and sprite_y are parallel lists read by the same index. positionImage
        // is expected to set the asset's x_pos and y_pos, which are then passed to addSprite.
        for (int i = 0; i < save.sprites.size(); i++) {
            SpriteAsset sa = new SpriteAsset(save.sprites.get(i));
            positionImage(sa, save.sprite_x.get(i), save.sprite_y.get(i));
            ((VNScreen)VNAnd.current_screen).addSprite(sa, sa.x_pos, sa.y_pos);
        }
        // Local variables are cleared before the saved ones are applied, so any locals set after
        // the save was made do not survive the load.
        variables.clearLocalVariables();
        save.loadVariables(variables);
        if (save.show_text) ((VNScreen)VNAnd.current_screen).text.showTextbox();
        else ((VNScreen)VNAnd.current_screen).text.hideTextbox();
        ((VNScreen)VNAnd.current_screen).text.clearText();
        if (save.latest_text != null) {
            ((VNScreen)VNAnd.current_screen).text.setCurrentFont(save.latest_font);
            ((VNScreen)VNAnd.current_screen).text.addText(save.latest_text);
        }
        ((VNScreen)VNAnd.current_screen).buttons.clear();
        if (save.buttons != null) for (VNButton button : save.buttons) {
            ((VNScreen)VNAnd.current_screen).buttons.addButton(button);
        }
    }

    public void setJump(String script) {
        setJump(script, null);
    }

    public void setJump(String script, String label) {
        setJump(script, label, 0);
    }

    /**
     * Only records the request. The position is applied before the label, so when a label is
     * given, the label decides where execution resumes.
     */
    public void setJump(String script, String label, int position) {
        jump_script = script;
        blocked = true;
        jump_label = label;
        jump_position = position;
    }

    /**
     * Before switching, every sound asset is dropped, and music assets other than the one
     * currently playing are unloaded, so that track keeps playing across the jump. If loadScript
     * throws, the error is only printed, and the request is still cleared and blocked is reset.
     * instructionset.update runs on every call, whether or not a jump happened.
     */
    public void update() {
        if (jump_script != null) {
            ((VNScreen)VNAnd.current_screen).assets.sounds.unloadAllAssets();
            if (((VNScreen)VNAnd.current_screen).audio.current_music != null) ((VNScreen)VNAnd.current_screen).assets.music.unloadAllBut(((VNScreen)VNAnd.current_screen).audio.music_loc);
            ((VNScreen)VNAnd.current_screen).deflateAssets();
            try {
                loadScript(jump_script);
                instructionset.current_script = jump_script;
                instructionset.changeInstructionLocation(jump_position);
                // With setJump(script, label) the position is 0, so the label alone picks the
                // starting instruction.
                if (jump_label != null) instructionset.gotoLabel(jump_label);
            } catch (IOException e) {
                e.printStackTrace();
            }
            jump_script = null;
            jump_label = null;
            jump_position = 0;
            blocked = false;
            ((VNScreen)VNAnd.current_screen).inflateAssets();
        }
        instructionset.update();
    }

    protected FontAsset getFont(FileHandle fh, int width, int supersample, FreeTypeFontGenerator.FreeTypeFontParameter param) {
        // The FontAsset is built with an empty name and filled by setData.
        FontAsset fa = new FontAsset("");
        fa.setData(fh, width, supersample, param);
        return fa;
    }

    public abstract void loadScript(String script) throws IOException;

    public abstract VNSprite getBackground(String name);
    public abstract VNSprite getBackgroundAnimation(String[] names, float delay, int loop_times);
    public abstract Sound getSound(String name);
    public abstract VNMusic getMusic(String name);
    public abstract VNSprite getImage(String name, String params);
    public abstract VNSprite getAnimation(String[] names, float delay);

    public abstract void positionImage(ImageAsset asset, float x, float y);

    public abstract ScreenModeManager makeScreenModeManager();
    public abstract String getDefaultScreenMode();

    public abstract void loadFonts();
}
