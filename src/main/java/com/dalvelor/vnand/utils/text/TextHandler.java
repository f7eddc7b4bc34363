/*
 * Lays out, animates and draws text lines inside a textbox region taken from the current screen
 * mode. Text is word-wrapped into VNText lines and appended to tb_text, and tb_index_top moves
 * forward so that the visible lines' heights fit tb_height. animation_loc marks the first line
 * still animating; only that line is updated, so lines animate one after another. Adding animated
 * text sets the VN's blocked flag, and finishedRender clears it once no remaining line is
 * animating.
 */
package com.dalvelor.vnand.utils.text;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.dalvelor.util.TextUtils;
import com.dalvelor.vnand.VNAnd;
import com.dalvelor.vnand.actors.VNText;
import com.dalvelor.vnand.gameengines.vnovels.ScreenMode;
import com.dalvelor.vnand.gameengines.vnovels.VNSprite;
import com.dalvelor.vnand.screens.VNScreen;
import com.dalvelor.vnand.utils.assethandling.assets.FontAsset;

import java.util.ArrayList;
import java.util.HashMap;

public class TextHandler extends Actor implements ITextRenderEvent {

    /**
     * tb_base_x/y hold the mode's text origin; tb_x/tb_y hold that origin after the dual-screen
     * offset, and draw uses those.
     */
    private float tb_base_x, tb_base_y, tb_width, tb_height;
    private float tb_x, tb_y;

    /**
     * Holds every line since the last clearText; lines before tb_index_top stay stored, so
     * getLatestLines can still return them, but they are not drawn.
     */
    ArrayList<VNText> tb_text;

    public VNSprite textbox_full;
    public VNSprite textbox_bottom;
    public VNSprite textbox_custom;
    public VNSprite current_textbox;

    public boolean textbox_enabled = false;

    /**
     * tb_index_top is the first drawn line; animation_loc is the first line whose animation may
     * still be running.
     */
    int tb_index_top;
    int animation_loc;

    String current_font;

    public HashMap<String, FontAsset> fonts;

    public boolean hidden;

    private ScreenMode mode;

    public TextHandler() {
        hidden = false;

        tb_text = new ArrayList<VNText>();

        // Requires the current screen to be a VNScreen, otherwise the cast throws
        // ClassCastException.
        textbox_full = ((VNScreen) VNAnd.current_screen).vn.getFullTextbox();
        textbox_bottom = ((VNScreen) VNAnd.current_screen).vn.getPartialTextbox();

        // Starts as the full textbox until a CUSTOM mode or setCustomTextbox supplies another
        // sprite.
        textbox_custom = textbox_full;

        // Placeholder size; refreshScreenMode reads the current screen mode and overwrites these
        // values straight away, choosing current_textbox from the textboxes set above.
        setTextbox(10, 180, 200, 170);

        clearText();

        // fonts is created after setTextbox; that call reaches refontAll with an empty tb_text,
        // which returns before reading fonts.
        fonts = new HashMap<String, FontAsset>();

    }

    public void setTextbox(float x, float y, float width, float height) {
        tb_base_x = x;
        tb_base_y = y;
        tb_width = width;
        tb_height = height;

        refreshScreenMode();
    }

    public void setTextboxFromMode() {
        mode = ((VNScreen) (VNAnd.current_screen)).screen_modes.getCurrentScreenMode();

        Rectangle tbr = mode.text_loc;

        tb_base_x = tbr.x;
        tb_base_y = tbr.y;
        tb_width = tbr.width;
        tb_height = tbr.height;

        // Existing lines are refonted as well, so text already shown switches to the mode's font.
        setCurrentFont(mode.font);
        refontAll(current_font);

        // CUSTOM uses the mode's default_textbox only when it is non-null; otherwise, and for any
        // unlisted mode, current_textbox keeps its previous sprite.
        switch (mode.textbox_mode) {
            case DEFAULT_FULL:   current_textbox = textbox_full;
                                 break;
            case DEFAULT_BOTTOM: current_textbox = textbox_bottom;
                                 break;
            case CUSTOM:         if (mode.default_textbox != null) setCustomTextbox(mode.default_textbox);
        }

        // Copies the base origin into tb_x/tb_y, discarding any earlier dual-screen offset before
        // refreshScreenMode applies it again.
        resetTextLoc();
    }

    public void setCustomTextbox(VNSprite custom) {
        textbox_custom = custom;
        // The sprite is always stored but shown at once only in CUSTOM mode; mode must already be
        // set.
        if (mode.textbox_mode == ScreenMode.TextboxMode.CUSTOM) current_textbox = custom;
    }

    public void setTextboxEnabled(boolean enabled) {
        textbox_enabled = enabled;
    }

    public void showTextbox() {
        textbox_enabled = true;
    }

    public void hideTextbox() {
        textbox_enabled = false;
    }

    public float getTextboxX() {
        return tb_x;
    }

    public float getTextboxY() {
        return tb_y;
    }

    public float getTextboxWidth() {
        return tb_width;
    }

    public float getTextboxHeight() {
        return tb_height;
    }

    public void resetTextLoc() {
        mode = ((VNScreen) (VNAnd.current_screen)).screen_modes.getCurrentScreenMode();

        tb_x = tb_base_x;
        tb_y = tb_base_y;
    }

    public void refreshScreenMode() { //adjusts the text-box by the size of the subscreen when changing modes
        setTextboxFromMode();

        // DUAL_BOTTOM shifts text down by the height setting and DUAL_RIGHT right by the width
        // setting; e.g. height 480 moves tb_y from 180 to -300.
        if (mode.mode == ScreenMode.Mode.DUAL_BOTTOM) {
            tb_y -= VNAnd.settings.getSetting("height");
        } else if (mode.mode == ScreenMode.Mode.DUAL_RIGHT) {
            tb_x += VNAnd.settings.getSetting("width");
        } else if (mode.mode == ScreenMode.Mode.SINGLE) {
            //nothing to do here
        }
    }

    public VNText[] getLatestLines(int lines) {
        // Returns up to `lines` most recent lines, oldest first; e.g. 10 stored and lines = 3
        // gives indices 7..9, fewer stored gives all, and 0 gives an empty array.
        int num = Math.max(tb_text.size() - lines, 0);
        VNText[] s = new VNText[tb_text.size() - num];

        int tn = 0;

        for (int i = num; i < tb_text.size(); i++) {
            s[tn] = tb_text.get(i);
            tn++;
        }

        return s;
    }

    public String getLatestLinesAsText(int lines) {
        StringBuilder sb = new StringBuilder();

        VNText[] vta = getLatestLines(lines);

        for (int i = 0; i < vta.length; i++) {
            sb.append(vta[i].text);
            sb.append("\n");
        }

        return sb.toString();
    }

    public void addFont(String name, FontAsset font) {
        fonts.put(name, font);
    }

    public void refontAll(String font) {
        // On an empty list it returns before looking up the font; an unknown name yields null,
        // which is passed to every line.
        if (tb_text.size() == 0) return;
        FontAsset fa = fonts.get(font);

        for (int i = 0; i < tb_text.size(); i++) {
            tb_text.get(i).setFont(fa);
        }
    }

    public void setCurrentFont(String font) {
        current_font = font;
    }

    public void addAdnimatedText(String text) {
        addAnimatedText(text, VNAnd.settings.getSetting("text_speed"));
    }

    public void addAnimatedText(String text, float char_per_sec) {
        ((VNScreen)(VNAnd.current_screen)).vn.blocked = true; //add a block while running

        FontAsset vfont = fonts.get(current_font);

        VNText[] vt = makeTextObjects(text, vfont, char_per_sec);

        addText(vt);
    }

    private VNText[] makeTextObjects(String text, FontAsset font, float char_per_sec) {
        // The wrap width in characters is the textbox width divided by the font asset's width,
        // truncated; e.g. 200 / 8 gives 25.
        String[] sp = TextUtils.wrapSplitText(text, (int) (tb_width/font.getAsset().width));

        VNText[] out = new VNText[sp.length];

        for (int i=0;i<sp.length;i++) {
            // Passing this as the listener lets each line call finishedRender when it is done.
            out[i] = new VNText(sp[i], font, this, char_per_sec);
        }

        return out;
    }

    private VNText[] makeTextObjects(String text, FontAsset font) { //no animation version

        String[] sp = TextUtils.wrapSplitText(text, (int) (tb_width/font.getAsset().width));

        VNText[] out = new VNText[sp.length];

        for (int i=0;i<sp.length;i++) {
            out[i] = new VNText(sp[i], font);
        }

        return out;
    }

    public void addAnimatedText(VNText text) {
        addText(text);
    }

     public void addText(String text) {
        FontAsset vfont = fonts.get(current_font);

        VNText[] vt = makeTextObjects(text, vfont);

        addText(vt);
    }

    private void addText(VNText[] text) {
        for (int i=0;i<text.length;i++) {
            addText(text[i]);
        }
    }

    private void addText(VNText text) {
        tb_text.add(text);
        advanceAnimationLoc();

        int sum = showingSum();
        // Scrolls by dropping top lines until the visible heights fit; e.g. heights 60, 60, 60
        // against 170 sum to 180, so one line is dropped, leaving 120.
        while (sum > tb_height) {        //if this text could overflow the text block
            int here_height = tb_text.get(tb_index_top).height;
            sum -= here_height;
            tb_index_top++;
        }
    }

    private int showingSum() {
        int adder = 0;

        for (int i = tb_index_top; i < tb_text.size(); i++) {
            adder += tb_text.get(i).height;
        }

        return adder;
    }

    /**
     * Moves forward only, stopping at the first animating line or at the end of the list.
     */
    public void advanceAnimationLoc() {
        while(animation_loc<tb_text.size() && !tb_text.get(animation_loc).animating) animation_loc++;
    }

    public void clearText() {
        animation_loc = 0;
        tb_index_top = 0;

        tb_text.clear();
    }

    public void toggleTextHidden() {
        hidden = !hidden;
    }

    @Override
    public void finishedRender(VNText vntext) {
        advanceAnimationLoc();
        // Unblocks only when no line from animation_loc onward is still animating.
        if (animation_loc >= tb_text.size()) ((VNScreen)(VNAnd.current_screen)).vn.blocked = false;
    }

    public void flushAll() {
        for (VNText vt:tb_text) {
            vt.flush();
        }
    }

    public void update(float dt) {
        // Only the line at animation_loc receives time, which keeps the lines animating in
        // sequence.
        if (tb_text.size() > animation_loc && tb_text.get(animation_loc).animating) tb_text.get(animation_loc).update(dt);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (textbox_enabled && mode.textbox_mode != ScreenMode.TextboxMode.NONE) {

            VNSprite s = current_textbox;

            // The textbox sprite is always drawn at the origin, independent of tb_x/tb_y.
            s.setPosition(0, 0);

            s.draw(batch);
        }

        if (!hidden) {

            // Lines are drawn from tb_y downward, each one lower than the previous by that line's
            // height.
            float y = tb_y;

            for (int i = tb_index_top; i < tb_text.size(); i++) {
                VNText t = tb_text.get(i);
                t.draw(batch, tb_x, y);
                y -= t.height;
            }
        }
    }
}
