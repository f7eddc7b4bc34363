package com.dalvelor.vnand.utils;

import com.badlogic.gdx.files.FileHandle;

import java.io.InputStream;
import java.util.HashMap;

/**
 * For Android:
 * 
 * Will remove the files whenever the object is created.
 * 
 * Access to the different files is consummated with String keys which represents
 * them.
 *
 */
public class TempFileManager {
	
	FileHandle temp_dir;
	HashMap<String, FileHandle> name2fh;
	/**
	 * Counter used to build unique on-disk names, so different keys never collide on disk.
	 */
	int nextfile = 0;
	
	/**
	 * Constructor.
	 * 
	 * Will remove files in the directory.
	 * @param tempdir
	 */
	public TempFileManager(FileHandle tempdir) {
		this.temp_dir = tempdir;
		name2fh = new HashMap<String, FileHandle>();	
		// Existing files are deleted at construction, so handles from an earlier manager become
		// invalid.
		flushFiles();
	}
	
	public FileHandle getTempFile(String name) {
		System.out.println("GET " + name);
		return name2fh.get(name);
	}
	
	public void removeAllTempFiles() {
		name2fh.clear();
		flushFiles();
	}
	
	private void flushFiles() {
		// Only direct children are deleted; subdirectories with contents may not be removed.
		for (FileHandle fh : temp_dir.list()) {
			fh.delete();
		}
	}
	
	private String getExtension(String name) {
		String[] parts = name.split("\\.");
		// A name without a dot yields the whole name as the extension, e.g. "music" becomes
		// "0.music".
		return parts[parts.length-1];
	}
	
	private String getTempFileName(String name) {
		//we need to make a "tempfile name" by
		//(1) looking at the name for an ending
		String ext = getExtension(name);
		//(2) getting the number we're up to
		//number will be nextfile, we increment
		String base = ""+nextfile;
		nextfile++;
		//(3) Making a file out of these
		return ((ext==null)?base:(base + "."+ext));
	}
	
	public FileHandle addTempFile(String name, InputStream inp) {
		String fname = getTempFileName(name);
		FileHandle fh = temp_dir.child(fname);
		fh.write(inp, false);
		// Adding the same key again writes a new file and replaces the mapping; the old file stays
		// on disk until flushed.
		name2fh.put(name, fh);
		return fh;
	}
	
}
