package com.dalvelor.vnand.utils.text;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;

/**
 * A BitmapFont with its line height (size) and the fixed advance per character (width) that text
 * wrapping counts with.
 */
public class VNFont {
    public BitmapFont font;
    public String name;
    public int size;
    public int width;

    public VNFont(BitmapFont font, String name, int height, int width) {
        this.font = font;
        this.name = name;
        // The height given is kept as size, the line height.
        this.size = height;
        this.width = width;
    }

    public VNFont(FileHandle ttf, String name, int height, int width, int supersample) {
        // The delegated constructor leaves width unset, so it is assigned afterwards.
        this(ttf, name, height, supersample, getDefaultParams(height));
        this.width = width;
    }

    /**
     * Rasterises at size * supersample and scales the font back down by 1 / supersample.
     */
    public VNFont(FileHandle ttf, String name, int size, int supersample, FreeTypeFontGenerator.FreeTypeFontParameter param) {
        FreeTypeFontGenerator generator = new FreeTypeFontGenerator(ttf);
        // Overrides any size in param: size 20 with supersample 2 rasterises at 40, then the 1/2
        // scale draws it at 20.
        param.size = size * supersample;
        font = generator.generateFont(param);
        // The generator is no longer needed once the font has been generated.
        generator.dispose();
        font.getData().setScale(1f / supersample);
        this.name = name;
        this.size = size;
    }

    public static FreeTypeFontGenerator.FreeTypeFontParameter getDefaultParams(int size) {
        FreeTypeFontGenerator.FreeTypeFontParameter param = new FreeTypeFontGenerator.FreeTypeFontParameter();
        param.size = size;
        // Linear filtering, so the supersampled glyphs are smoothed when scaled down.
        param.minFilter = Texture.TextureFilter.Linear;
        param.magFilter = Texture.TextureFilter.Linear;
        return param;
    }
}
