package com.dalvelor.vnand.utils;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Static helpers for the temp directory and for finding assets in zips and directories under
 * alternate extensions.
 */
public class FileUtil {
	/**
	 * Gets the temporary directory for the VNAnd engine.
	 *  
	 * If the device is an android, this is the external directory 'vnand/temp'. Returns null
	 * if the device is not an android (technically, if Gdx.app is not android-based). 
	 * 
	 * If it exists, it should be cleaned (delete it with FileUtil.cleanAndroidTempDirectory()).
	 * 
	 * @return A file handle which represents the temporary directory to put assets in.
	 */
	public static FileHandle getAndroidTempDirectory() {
		// On desktop or other backends there is no temp directory, so callers must handle null.
		if( Gdx.app.getType() == Application.ApplicationType.Android ) {
			return Gdx.files.external("vnand/temp");
		} else {
			return null;
		}
	}
	
	/**
	 * Removes all files in the temporary directory if it exists.
	 */
	public static void cleanAndroidTempDirectory() {
		FileHandle temp = getAndroidTempDirectory();
		if (temp == null || !temp.exists()) {
			return;
		}
		// Only the contents are removed; the directory itself stays.
		temp.emptyDirectory();
	}
	
	/**
	 * Gets a file from a zip file, trying with altername extensions if needed.
	 * 	
	 * If writeTempDir is not null, the file is written into that directory (unless it is
	 * already there) and a handle to the written file is returned.
	 * May return null if file isn't found.
	 * 
	 * For more on this function's behaviour, 
	 * see com.dalvelor.util.FileUtil.getEntryFromZip();
	 */
	public static FileHandle getFileFromZip(ZipFile zip, String filename, String[] alternate_extensions, FileHandle writeTempDir) {
		ZipEntry entry = com.dalvelor.util.FileUtil.getEntryFromZip(zip, filename, alternate_extensions);
		if (entry == null)
			return null;
		FileHandle fh;
		if (writeTempDir != null) {
			fh = writeTempDir.child(filename);
			// A filename holding ".." or an absolute path could resolve outside the temp
			// directory; such entries are refused with null.
			if (!isWithinDirectory(writeTempDir, fh))
				return null;
			// An existing file is reused as is, so a stale copy with the same name is never
			// overwritten.
			if (!fh.exists()) {
				try {
					fh.write(zip.getInputStream(entry), false);
				} catch (IOException e) {
					// On a write failure the handle is still returned, possibly to a missing or
					// partial file.
					e.printStackTrace();
				}	
			}
		} else {
			// Without a temp directory the entry is read straight from the zip, named by the
			// entry's name rather than the requested filename.
			fh = new InputStreamFileHandle(entry.getName(), zip, entry);
		}
		return fh;
	}
	
	private static boolean isWithinDirectory(FileHandle dir, FileHandle fh) {
		try {
			String base = dir.file().getCanonicalPath();
			String path = fh.file().getCanonicalPath();
			// The separator is appended so that "/a/temp" does not accept "/a/temp2/x" as inside.
			if (!base.endsWith(File.separator))
				base = base + File.separator;
			return path.startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Gets a file from a directory, trying with alternative extensions if needed. 
	 */
	public static FileHandle getFileFromDir(FileHandle dir, String filename, String[] alternate_extensions) {
		FileHandle fh = null;
		int i = -1;
		String current_name = filename;
		String base_name = null; // no extension
		// Tries filename first, then base name plus each alternate extension in order; e.g.
		// "bg.png" with {"jpg"} tries "bg.png" then "bg.jpg".
		while (fh == null || !fh.exists()) {
			i++;
			fh = dir.child(current_name);
			// When all extensions fail, the last tried handle is returned even though it does not
			// exist.
			if (fh.exists() || i >= alternate_extensions.length)
				break;
			if (base_name == null)
				base_name = com.dalvelor.util.FileUtil.removeExtension(filename);
			current_name = base_name + "." + alternate_extensions[i];
		}
		return fh;
	}
	
	/**
	 * Gets the name of a directory from a FileHandle to it.
	 * 
	 * <ul>
	 * <li>Will return an empty string if the path is empty.</li>
	 * <li>If the path is composed of segments of directory names seperated by a forward slash,
	 * then this returns the last directory name in this path. </li>
	 * <li>If this is an absolute path, or if the ending '/' was forgotten, then will just return
	 * the last directory name. </li>
	 * <li>The only exception to this is the root directory. The root directory is expressed as one
	 * forward slash (<p>/</p>). </li>
	 * <ul>
	 * 
	 * @param fh - A FileHandle representing a directory, relative or absolute. 
	 * @return The basic name of the specified directory. May be an empty string either if nothing
	 * was passed, or if the path supplied was malformed.
	 */
	public static String getDirectoryName(FileHandle fh) {
		String s = fh.path();
		//if s is empty
		if (s.length() == 0)
			return s;
		//remove trailing slash
		if (s.charAt(s.length() - 1) == '/' && s.length() > 1)
			s = s.substring(0, s.length() - 1);
		//look for the last slash
		if (s.length() > 1) {
			// For "a/b/c/" the trailing slash was stripped above, giving "c"; a lone "/" is kept
			// as is.
			int i = s.lastIndexOf("/");
			if (i >= 0)
				s= s.substring(i+1);
		}
		return s;
	}
}
