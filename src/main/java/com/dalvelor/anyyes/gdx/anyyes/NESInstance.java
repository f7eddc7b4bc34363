/*
 * Represents one NES game file in the launcher under the format tag "NES". Activating it opens an
 * NESScreen on that file, and its displayed name is the file name.
 */
package com.dalvelor.anyyes.gdx.anyyes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.dalvelor.vnand.VNAnd;
import com.dalvelor.vnand.gameloader.VNFormatInstance;

public class NESInstance extends VNFormatInstance {
    public NESInstance(FileHandle fh) {
        super(fh, "NES");
    }

    @Override
    public void activate(VNAnd vnand, SpriteBatch batch) {
        NESScreen ns = new NESScreen(vnand, batch, fh, false);
        vnand.startNewFormat(ns);
    }

    @Override
    public Sprite getThumbnail() {
        // Loads the bundled thumbnail afresh, with linear filtering, on every call; nothing is
        // cached, and cacheThumbnail is likewise empty.
        Texture t = new Texture(Gdx.files.internal("sprites/nes_thumb.png"));
        t.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        return new Sprite(t);
    }

    @Override
    public void cacheThumbnail() {

    }

    @Override
    public String getGameName() {
        return fh.name();
    }
}
