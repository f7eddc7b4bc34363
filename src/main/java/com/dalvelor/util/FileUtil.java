/*
 * Helpers for file names: reading the last or the longest known extension, stripping one, and
 * finding a zip entry under its own name or under other extensions.
 */
package com.dalvelor.util;

import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileUtil {
	
	public static ZipEntry getEntryFromZip(ZipFile f, String filename, String[] alternate_extensions){
		ZipEntry entry = null;
		int i = -1;
		String current_name = filename;
		String base_name = null;
		// Pass 0 looks up filename itself, and pass k looks up the base name plus
		// alternate_extensions[k-1], so "a.bin" with {"rom"} tries a.bin then a.rom; null comes
		// back when all miss.
		while ((entry == null)){
			i++;
			entry = f.getEntry(current_name);
			if (entry != null || (i >= alternate_extensions.length))
				break;
			if (base_name == null)
				base_name = removeExtension(filename);
			current_name = base_name + "." + alternate_extensions[i];
		}
		return entry;
	}
	
	
	public static String getExtension(String fname){
		String extension = "";
		// get last . in the fname
		int i = fname.lastIndexOf('.');
		int p = Math.max(fname.lastIndexOf('/'), fname.lastIndexOf('\\'));
		// A dot inside a folder part, as in "dir.x/file", is not an extension, so "" is returned.
		if (i > p)
			extension = fname.substring(i+1);
		return extension;
	}
	
	// for extensions such as .xz.chd
	public static String getFullExtension(String fname, String[] EXTS){
		String found = null;
		for (String ext : EXTS){
			if (fname.endsWith("." + ext)){
				// The longest match wins, so {"chd","xz.chd"} on "a.xz.chd" gives "xz.chd"; null
				// if none match.
				if (found == null || (found.length() < ext.length())){
					found = ext;
				}
			}
		}
		return found;
	}
	
	public static String removeExtension(String fname){
		String o = fname;
		int i = fname.lastIndexOf(".");
		if (i > 0)
			o = fname.substring(0, i);
		return o;
	}
	
}
