/*
 * Converts frames with a plain palette lookup, using a pool of two buffers.
 */
package com.dalvelor.anyyes.gdx.anyyes;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.dalvelor.anyyes.video.NESPalette;
import com.dalvelor.vnand.actors.PixelActor;

public class NESLCDTV extends GdxNESTV {
    public NESLCDTV(Stage stage, int width, int height, PixelActor screen) {
        super(stage, width, height, screen, 2);
        startThread();
    }

    @Override
    public final void processNESFrame(final int[] frame, int[] rgb_target) {
        for (int i = 0; i < frame.length; i++) {
            int nes_col = frame[i];
            // Bits 6–8 give the emphasis row and bits 0–5 the colour, so 0x1C5 gives row 7, colour
            // 5.
            int emphasis = (nes_col & 448) >> 6;
            rgb_target[i] = NESPalette.PALETTE[emphasis][nes_col & 63];
        }
    }
}
