package com.dalvelor.vnand.utils;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.ArrayList;

/**
 * Scans the pixels of a TextureRegion for the outline of its drawn (non-empty) area,
 * to be used as a hull for selecting the image.
 */
public class ImageHull {

    public static float[] generateScanHull(TextureRegion tr) {
        // Loading pixel data from the texture; callers passing their own Pixmap avoid this second
        // read.
        tr.getTexture().getTextureData().prepare();
        Pixmap pm = tr.getTexture().getTextureData().consumePixmap();

        float[] hull = generateScanHull(pm, tr);
        // A Pixmap read in from the file for this call is ours to free.
        if (tr.getTexture().getTextureData().disposePixmap()) pm.dispose();
        return hull;
    }

    public static float[] generateScanHull(Pixmap pm, TextureRegion tr) {
        ArrayList<Integer> points = new ArrayList<Integer>();

        //First, do the top row.
        int y_top = 0;
        int y_bottom = 0;
        int x_right = 0;
        int x_left = 0;

        int y;
        int x;
        for (y = 0; y < tr.getRegionHeight(); y++) {
            boolean found = false;
            int last_x = -1;
            int last_y = -1;
            for (x = 0; x < tr.getRegionWidth(); x++) {
                // Region coordinates are offset into the full Pixmap, since a region may be part
                // of a larger atlas.
                int c = pm.getPixel(tr.getRegionX() + x, tr.getRegionY() + y);
                // Any nonzero pixel counts as drawn, so a fully transparent pixel with colour bits
                // set still counts.
                if (c != 0) {
                    if (!found) {
                        // The first drawn pixel of a row is stored once; later ones only update
                        // the rightmost position.
                        points.add(x);
                        points.add(y);
                    } else {
                        last_x = x;
                        last_y = y;
                    }
                    found = true;
                }
            }
            if (!found) {
                continue;
            } else if (last_x < 0) {
            } else {
                points.add(last_x);
                points.add(last_y);
            }
            // Scanning stops after the first row containing any drawn pixel.
            break;
        }

        // The collected points are not returned; the result is always null.
        return null;
    }
}
