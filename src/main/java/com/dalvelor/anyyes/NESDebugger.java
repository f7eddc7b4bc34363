/*
 * Holds a reference to one NES and does nothing else yet.
 */
package com.dalvelor.anyyes;

public class NESDebugger {
    final NES nes;

    public NESDebugger(NES nes) {
        this.nes = nes;
    }
}
