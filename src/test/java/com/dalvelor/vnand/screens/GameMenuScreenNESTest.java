/*
 * Checks that the game menu with the NES engine lists .nes files and zips holding a .nes entry as
 * games and keeps folders, while a zip without such an entry and a text file are left out.
 */
package com.dalvelor.vnand.screens;

import static org.junit.Assert.*;

import com.dalvelor.anyyes.TestROM;
import com.dalvelor.anyyes.gdx.anyyes.AnyYesEngine;
import com.dalvelor.vnand.VNAnd;
import com.dalvelor.vnand.VNGameEngine;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GameMenuScreenNESTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void startGdx() {
        Headless.start();
    }

    @Test
    public void listsNesFilesAndZipsHoldingOneAsGames() throws Exception {
        File root = tmp.getRoot();
        byte[] rom = new TestROM(0, 1).build();
        new File(root, "sub").mkdirs();
        Files.write(new File(root, "game.nes").toPath(), rom);
        // The entry's extension is upper case, ".NES", and the zip still counts as a game.
        Files.write(new File(root, "roms.zip").toPath(), TestROM.zip("readme.txt", new byte[1], "x.NES", rom));
        Files.write(new File(root, "empty.zip").toPath(), TestROM.zip("readme.txt", new byte[1]));
        Files.write(new File(root, "notes.txt").toPath(), new byte[1]);
        VNGameEngine[] engines = { new AnyYesEngine() };
        // A one-element array lets the lambda hand the screen out, since a lambda can capture only
        // effectively final locals.
        GameMenuScreen[] s = new GameMenuScreen[1];
        // The screen is built on the application thread and settled before its entries are read.
        Headless.onAppThread(() -> s[0] = new GameMenuScreen(root.getPath(), "all", Headless.batch(), null,
                new VNAnd("", "all", engines), engines));
        Headless.settle(s[0]);
        assertEquals(Arrays.asList("VNDirectory sub", "VNGame game.nes", "VNGame roms.zip"), Headless.entries(s[0]));
    }
}
