/*
 * Claims a folder as VNDS when it has info.txt and thumbnail.png but no img.ini. The img.ini test
 * keeps it apart from the VNDSHR recognizer, so at most one of the two matches any folder.
 */
package com.dalvelor.vnand.gameloader.formats;

import com.badlogic.gdx.files.FileHandle;
import com.dalvelor.vnand.gameloader.VNFormatInstance;
import com.dalvelor.vnand.gameloader.VNFormatRecognizer;

public class VNDSRecognizer extends VNFormatRecognizer {

	public VNDSRecognizer() {
		super(new String[] { "<d>" });
	}

	@Override
	protected boolean isDirectoryFormat(FileHandle fh) {
		FileHandle inf = fh.child("info.txt");
		if (!inf.exists()) {
			return false;
		}
		
		FileHandle img = fh.child("img.ini");
		if (img.exists()){
			return false;
		}
		
		FileHandle tn = fh.child("thumbnail.png");
		if (!tn.exists()){
			return false;
		}
		return true;
	}

	@Override
	public VNFormatInstance createFormatInstance(FileHandle fh) {
		return new VNDSInstance(fh, "VNDS");
	}
}
