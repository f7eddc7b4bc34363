/*
 * Picks out NES games by the .nes or .zip extension. A zip is accepted only when some entry has a
 * .nes extension in any letter case, so an empty archive is rejected.
 */
package com.dalvelor.anyyes.gdx.anyyes;

import com.badlogic.gdx.files.FileHandle;
import com.dalvelor.util.FileUtil;
import com.dalvelor.vnand.gameloader.VNFormatInstance;
import com.dalvelor.vnand.gameloader.VNFormatRecognizer;

import java.util.ArrayList;

public class NESRecognizer extends VNFormatRecognizer {
    public NESRecognizer() {
        super(new String[]{"nes", "zip"});
        enableZipCheck();
    }

    @Override
    public boolean checkArchiveEntry(final ArrayList<String> files) {
        for (int i = 0; i < files.size(); i++) {
            final String ext = FileUtil.getExtension(files.get(i)).toLowerCase();
            if (ext.equals("nes")) return true;
        }
        return false;
    }

    @Override
    public VNFormatInstance createFormatInstance(FileHandle fh) {
        // Each recognized file is wrapped in its own NESInstance.
        return new NESInstance(fh);
    }
}
