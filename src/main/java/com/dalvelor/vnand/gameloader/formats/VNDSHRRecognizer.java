/*
 * Claims a folder as VNDSHR when it holds both info.txt and img.ini. The presence of img.ini is
 * what sets it apart from the VNDS recognizer, which rejects such folders.
 */
package com.dalvelor.vnand.gameloader.formats;

import com.badlogic.gdx.files.FileHandle;
import com.dalvelor.vnand.gameloader.VNFormatInstance;
import com.dalvelor.vnand.gameloader.VNFormatRecognizer;

public class VNDSHRRecognizer extends VNFormatRecognizer {

	public VNDSHRRecognizer() {
		super(new String[] { "<d>" });
	}

	@Override
	public boolean isDirectoryFormat(FileHandle fh) {
		FileHandle inf = fh.child("info.txt");
		if (!inf.exists()) {
			return false;
		}
		
		FileHandle img = fh.child("img.ini");
		if (!img.exists()){
			return false;
		}
		
		return true;
	}

	@Override
	public VNFormatInstance createFormatInstance(FileHandle fh) {
		return new VNDSInstance(fh, "VNDSHR");
	}

}
