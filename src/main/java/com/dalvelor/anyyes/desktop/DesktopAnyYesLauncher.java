/*
 * Starts the desktop build: it opens a 640×480 LWJGL window capped at 60 frames per second in the
 * foreground, without OpenGL 3, and runs the VNAnd application with the NES engine as its only
 * engine.
 */
package com.dalvelor.anyyes.desktop;

import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;
import com.dalvelor.anyyes.gdx.anyyes.AnyYesEngine;
import com.dalvelor.vnand.VNAnd;
import com.dalvelor.vnand.VNGameEngine;

public class DesktopAnyYesLauncher {
    public static void main (String[] arg) {
        LwjglApplicationConfiguration cfg = new LwjglApplicationConfiguration();
        cfg.title = "Any-Yes 0.1.0";
        cfg.useGL30 = false;
        cfg.foregroundFPS = 60;
        cfg.width = 640;
        cfg.height = 480;

        VNGameEngine[] engines = {
                new AnyYesEngine()
        };
        new LwjglApplication(new VNAnd("", "all", null, null, engines), cfg);
    }
}
