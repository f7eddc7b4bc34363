/*
 * Base for format detection. A recognizer lists the extensions it claims and then decides per
 * file: folders go to isDirectoryFormat, which rejects by default, and files go to isFileFormat,
 * which accepts by default. Archive contents are judged by checkArchiveEntry, but only when zip
 * checking is enabled.
 */
package com.dalvelor.vnand.gameloader;

import com.badlogic.gdx.files.FileHandle;

import java.util.ArrayList;

public abstract class VNFormatRecognizer {
	public String extensions_accepted[];
	boolean zip_check; //If this checks for an archive (zip) file. Needs special treatment
	
	public VNFormatRecognizer(String extensions_accepted[]){
		this.extensions_accepted = extensions_accepted;
	}
	
	protected void enableZipCheck(){
		zip_check = true;
	}
	
	public boolean isFormat (FileHandle fh, String ext){
		if (fh.isDirectory()){
			return isDirectoryFormat(fh);
		} else {
			return isFileFormat(fh,ext);
		}
	}
	
	
	public boolean checkArchiveEntry(ArrayList<String> files){
		return false;
	}
	
	protected boolean isDirectoryFormat(FileHandle fh){
		return false;
	}
	
	protected boolean isFileFormat(FileHandle fh, String ext) {
		return true;
	}
	
	public abstract VNFormatInstance createFormatInstance(FileHandle fh);
	
	public static String getExtension(FileHandle fh){
		if (fh.isDirectory()){
			// Folders get this fixed key so that directory recognizers can register under it.
			return "<d>";
		} else {
			return fh.extension().toLowerCase();
		}
	}
	
	private boolean matchFormats(String extension){
		for (int i = 0; i < extensions_accepted.length; ++i){
			if (extension.equals(extensions_accepted[i])){
				return true;
			}
		}
		return false;
	}

}
