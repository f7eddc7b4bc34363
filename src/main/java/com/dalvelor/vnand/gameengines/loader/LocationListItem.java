/*
 * Pairs a file handle with a display label, either given directly or taken from
 * FileUtil.getDirectoryName; toString returns only that label.
 */
package com.dalvelor.vnand.gameengines.loader;

import com.badlogic.gdx.files.FileHandle;
import com.dalvelor.vnand.utils.FileUtil;

public class LocationListItem
{
	public FileHandle file;
	public String name;

	public LocationListItem(String name, FileHandle fh)
	{
		this.file = fh;
		this.name = name;
	}

	public LocationListItem(FileHandle fh)
	{
		this.file = fh;
		this.name = FileUtil.getDirectoryName(fh);
	}

	@Override
	public String toString()
	{
		return name;
	}
}
