package com.dalvelor.vnand.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.ScreenUtils;

/**
 * Screenshots of the framebuffer, and saving them as scaled PNG files.
 */
public class ImageUtils {
	
	/**
	 * Reads the framebuffer region into a new RGBA8888 Pixmap, owned by the caller. GL rows run
	 * bottom to top, so flipY gives the picture the right way up.
	 */
	public static Pixmap getScreenshot(int x, int y, int w, int h, boolean flipY) {
		byte[] pixels = ScreenUtils.getFrameBufferPixels(x, y, w, h, flipY);
		// The framebuffer's alpha is what blending left there; a screenshot is opaque.
		for (int i = 3; i < pixels.length; i += 4)
			pixels[i] = (byte) 255;
		Pixmap pm = new Pixmap(w, h, Pixmap.Format.RGBA8888);
		// Copies the whole buffer, which is exactly the w * h * 4 bytes the new Pixmap holds.
		BufferUtils.copy(pixels, 0, pm.getPixels(), pixels.length);
		return pm;
	}
	
	public static void saveScreenshot(FileHandle fh, int w, int h) {
		Pixmap src = getScreenshot(0, 0, Gdx.graphics.getBackBufferWidth(), Gdx.graphics.getBackBufferHeight(), true);
		saveScreenshot(fh, src, w, h);
		// The screenshot was made here, so it is disposed here once written.
		src.dispose();
	}
	
	/**
	 * Writes src scaled to w x h as a PNG; src stays with the caller.
	 */
	public static void saveScreenshot(FileHandle fh, Pixmap src, int w, int h) {
		Pixmap scaled = new Pixmap(w, h, Pixmap.Format.RGBA8888);
		// No blending, so source pixels and their alpha are copied rather than blended over the
		// new pixmap.
		scaled.setBlending(Pixmap.Blending.None);
		scaled.setFilter(Pixmap.Filter.BiLinear);
		scaled.drawPixmap(src, 0, 0, src.getWidth(), src.getHeight(), 0, 0, w, h);
		PixmapIO.writePNG(fh, scaled);
		scaled.dispose();
	}
}
