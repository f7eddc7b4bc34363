package com.dalvelor.vnand.utils;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;

import java.util.zip.ZipFile;

/**
 * Resolves asset names to the entries of that name in a zip file.
 */
public class ArchiveFileHandleResolver implements FileHandleResolver {
	/**
	 * The zip must stay open while handles from it are read; this class never closes it.
	 */
	private ZipFile archive;
	
	public ArchiveFileHandleResolver(ZipFile archive) {
		this.archive = archive;
	}
	
	/**
	 * A name the zip does not hold gives a handle whose exists() is false.
	 */
	@Override
	public FileHandle resolve(String fileName) {
		// getEntry gives null for a name the zip lacks, and the handle keeps that null.
		return new InputStreamFileHandle(fileName, archive, archive.getEntry(fileName));
	}
}
