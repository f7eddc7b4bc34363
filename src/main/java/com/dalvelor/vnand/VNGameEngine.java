/*
 * Base for each engine, which only has to supply its VNFormatRecognizer; VNAnd hands an array of
 * them to the menu screen.
 */
package com.dalvelor.vnand;

import com.dalvelor.vnand.gameloader.VNFormatRecognizer;

public abstract class VNGameEngine {

	public abstract VNFormatRecognizer getRecognizer();

}
