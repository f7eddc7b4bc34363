/*
 * Claims any folder that contains a gamefile.txt as a Kamishibai game. It registers only under the
 * folder key.
 */
package com.dalvelor.vnand.gameloader.formats;

import com.badlogic.gdx.files.FileHandle;
import com.dalvelor.vnand.gameloader.VNFormatInstance;
import com.dalvelor.vnand.gameloader.VNFormatRecognizer;

public class KamishibaiRecognizer extends VNFormatRecognizer {
	
	public KamishibaiRecognizer(){
		super(new String[] {"<d>"});
	}

	@Override
	public VNFormatInstance createFormatInstance(FileHandle fh) {
		return new KamishibaiInstance(fh);
	}
	
	@Override
	protected boolean isDirectoryFormat(FileHandle fh){
		FileHandle inf = fh.child("gamefile.txt");
		if (inf.exists()){
			return true;
		} else {
			return false;
		}
	}

}
