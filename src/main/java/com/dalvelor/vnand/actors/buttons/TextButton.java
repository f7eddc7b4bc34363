/*
 * Button that shows a line of text in a named font from the current VNScreen. Its hit bounds are
 * sized from that font. The text is redrawn from the bounds on every draw.
 */
package com.dalvelor.vnand.actors.buttons;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Rectangle;
import com.dalvelor.vnand.VNAnd;
import com.dalvelor.vnand.actors.IButtonAction;
import com.dalvelor.vnand.actors.VNButton;
import com.dalvelor.vnand.screens.VNScreen;

public class TextButton extends VNButton {
    String text;
    String font;

    public TextButton(String text, String font, float x, float y, ButtonPositionMode position_mode, IButtonAction action) {
        super(position_mode, action);
        this.text = text;
        this.font = font;

        // Width is the font's per-character width times the character count, and height is the
        // font size. For example, 5 characters at width 10 with size 16 give a 50 by 16 box at (x,
        // y).
        Rectangle bounds = new Rectangle(x,
                y,
                ((VNScreen) VNAnd.current_screen).text.fonts.get(font).getAsset().width * text.length(),
                ((VNScreen) VNAnd.current_screen).text.fonts.get(font).getAsset().size);
        setBounds(bounds);
    }

    public TextButton() {

    }

    /**
     * Passes the top edge of the bounds as the drawing y, so text drawn downward from that line
     * fills the box.
     */
    @Override
    public void draw(Batch batch) {
        ((VNScreen) VNAnd.current_screen).text.fonts.get(font).getAsset().font.draw(batch, text, bounds.x, bounds.y + bounds.height);
    }

    @Override
    public void dispose() {

    }
}
