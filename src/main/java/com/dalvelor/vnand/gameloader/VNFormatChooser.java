/*
 * Picks the format of a file or folder by extension. Recognizers from every engine are grouped by
 * the extensions they accept, and the first one, in registration order, whose check passes creates
 * the format instance. Folders use the key "<d>". Zip files are instead judged by the names of the
 * entries inside the archive, and only recognizers with zip checking enabled can claim them.
 */
package com.dalvelor.vnand.gameloader;

import com.badlogic.gdx.files.FileHandle;
import com.dalvelor.vnand.VNGameEngine;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class VNFormatChooser {
	
	/**
	 * Lookups use the lowercased extension, so keys must be lowercase to match. A recognizer that
	 * lists several extensions appears under each one.
	 */
	HashMap<String,ArrayList<VNFormatRecognizer>> recognizers = new HashMap<String,ArrayList<VNFormatRecognizer>>();
	
	public VNFormatChooser(VNGameEngine engines[]){
		for (int i = 0; i < engines.length; ++i){
			VNFormatRecognizer recognizer = engines[i].getRecognizer();
			String exts[] = recognizer.extensions_accepted;
			for (int j = 0; j < exts.length; ++j){
				String ext = exts[j];
				//First put key if necessary
				if (!recognizers.containsKey(ext)){
					recognizers.put(ext, new ArrayList<VNFormatRecognizer>());
				}
				//Then add the recognizer to that extension
				recognizers.get(ext).add(recognizer);
			}
		}
	}
	
	
	public VNFormatInstance chooseFormat(com.badlogic.gdx.files.FileHandle fh){
		String ext = VNFormatRecognizer.getExtension(fh);
		ArrayList<VNFormatRecognizer> lr = recognizers.get(ext);
		if (lr == null){
			return null;
		}
		
		VNFormatRecognizer chosen = null;
		
		//Let's check 1 by 1:
		for (int i = 0; i < lr.size(); ++i){
			VNFormatRecognizer r = lr.get(i);
			if (r.isFormat(fh,ext)){
				chosen = r;
				break;
			}
		}
		
		// For zip files the per-file result is thrown away and replaced by the archive check. A
		// recognizer whose isFileFormat accepts any zip therefore wins only if its entry check
		// also passes.
		if (fh.extension().toLowerCase().equals("zip")){
			chosen = null;
			//Get filenames
			VNFormatRecognizer zr = tryZip(fh,lr);
			if (zr != null) { chosen = zr; }
		}
		

		
		if (chosen == null){
			return null;
		}
		
		return chosen.createFormatInstance(fh);
	}
	
	private VNFormatRecognizer tryZip(FileHandle fh, ArrayList<VNFormatRecognizer> recognizers){
		ArrayList<String> names = new ArrayList<String>();
		
		try {
		ZipFile zf = new ZipFile(fh.file());
		Enumeration<? extends ZipEntry> entries = zf.entries();

		while(entries.hasMoreElements()) {
			ZipEntry ze = entries.nextElement();
		    names.add(ze.getName());
		}
		
		zf.close();
		
		} catch (Exception e){
			return null;
		}
		
		//Check the recognizers 1 at a time
		
		for (int i= 0; i < recognizers.size(); ++i){
			VNFormatRecognizer r = recognizers.get(i);
			if (r.zip_check){
				if (r.checkArchiveEntry(names)){
					return r;
				}
			}
		}
		
		
		return null;
	}
	
}
