/*
 * Adds NES support by supplying a recognizer that detects NES game files.
 */
package com.dalvelor.anyyes.gdx.anyyes;

import com.dalvelor.vnand.VNGameEngine;
import com.dalvelor.vnand.gameloader.VNFormatRecognizer;

public class AnyYesEngine extends VNGameEngine {
    @Override
    public VNFormatRecognizer getRecognizer() {
        return new NESRecognizer();
    }
}
