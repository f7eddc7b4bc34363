package com.dalvelor.vnand.utils;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A FileHandle that reads an entry of an open zip file; every read opens a new stream on the
 * entry. Only the name stands for a path, nothing is on disk.
 */
public class InputStreamFileHandle extends FileHandle {
	private ZipFile zip;
	private ZipEntry entry;
	
	public InputStreamFileHandle(String name, ZipFile zip, ZipEntry entry) {
		super(name);
		this.zip = zip;
		this.entry = entry;
	}
	
	@Override
	public InputStream read() {
		try {
			// Each call opens a fresh stream on the entry, and the caller must close it.
			return zip.getInputStream(entry);
		} catch (IOException e) {
			throw new GdxRuntimeException("Error reading zip entry: " + entry.getName(), e);
		}
	}
	
	@Override
	public long length() {
		// The size comes from the zip's entry; it can be -1 when the archive does not record it.
		return entry.getSize();
	}
	
	@Override
	public boolean exists() {
		// A null entry means the name was not in the zip.
		return entry != null;
	}
}
