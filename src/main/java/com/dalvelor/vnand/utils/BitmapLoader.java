/*
 * Declares one hook that turns a file handle into a Pixmap.
 */
package com.dalvelor.vnand.utils;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;

public interface BitmapLoader {
	Pixmap load(FileHandle ttf);
}
