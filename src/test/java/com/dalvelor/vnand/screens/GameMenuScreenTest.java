/*
 * Tests folder browsing in GameMenuScreen with a stub engine that treats ".gam" files as games. It
 * lists a temp folder, moves down by clicking a folder entry and up with [Back], jumps two levels
 * with enterDirectory, then returns to the root through the first trail button, checking the
 * listed entries and the trail of visited paths at each step.
 */
package com.dalvelor.vnand.screens;

import static org.junit.Assert.*;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.dalvelor.vnand.VNAnd;
import com.dalvelor.vnand.VNGameEngine;
import com.dalvelor.vnand.gameengines.loader.TrailButton;
import com.dalvelor.vnand.gameloader.VNFormatInstance;
import com.dalvelor.vnand.gameloader.VNFormatRecognizer;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GameMenuScreenTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** An engine whose games are the ".gam" files. */
    static final VNGameEngine[] ENGINES = { new VNGameEngine() {
        @Override
        public VNFormatRecognizer getRecognizer() {
            return new VNFormatRecognizer(new String[]{"gam"}) {
                @Override
                public VNFormatInstance createFormatInstance(FileHandle fh) {
                    // Activation and thumbnails are stubbed out since the test only lists and
                    // navigates; the name shown is the file name.
                    return new VNFormatInstance(fh, "GAM") {
                        public void activate(VNAnd vnand, SpriteBatch batch) {}
                        public Sprite getThumbnail() { return null; }
                        public void cacheThumbnail() {}
                        public String getGameName() { return fh.name(); }
                    };
                }
            };
        }
    }};

    @BeforeClass
    public static void startGdx() {
        Headless.start();
    }

    /**
     * Reads the path each trail button holds, root first.
     */
    private List<String> trail(GameMenuScreen screen) {
        String[] out = new String[screen.trail.getChildren().size];
        for (int i = 0; i < out.length; i++) out[i] = ((TrailButton) screen.trail.getChildren().get(i)).file.path();
        return Arrays.asList(out);
    }

    @Test
    public void listsAFolderAndMovesThroughItWithBackAndTrail() throws Exception {
        File root = tmp.getRoot();
        // mkdirs creates b_dir with 1st inside it, so 1st is the only entry b_dir lists.
        new File(root, "b_dir/1st").mkdirs();
        new File(root, "A_dir").mkdirs();
        Files.write(new File(root, "a.gam").toPath(), new byte[1]);
        Files.write(new File(root, "notes.txt").toPath(), new byte[1]);
        GameMenuScreen[] s = new GameMenuScreen[1];
        Headless.onAppThread(() -> s[0] = new GameMenuScreen(root.getPath(), "all", Headless.batch(), null,
                new VNAnd("", "all", ENGINES), ENGINES));
        GameMenuScreen screen = s[0];
        Headless.settle(screen);
        // Folders before games, by name; the .txt is dropped; no [Back] at the root
        List<String> top = Arrays.asList("VNDirectory A_dir", "VNDirectory b_dir", "VNGame a.gam");
        assertEquals(top, Headless.entries(screen));
        assertEquals(Arrays.asList(root.getPath()), trail(screen));

        // Clicking a folder opens it; [Back] comes first even before a name that sorts ahead of it
        screen.makeGame(screen.entries.get(1));
        Headless.settle(screen);
        assertEquals(Arrays.asList("VNBack [Back]", "VNDirectory 1st"), Headless.entries(screen));
        // Each level adds one trail button, whose path is the parent's path with "/" and the
        // folder name.
        assertEquals(Arrays.asList(root.getPath(), root.getPath() + "/b_dir"), trail(screen));

        // Index 0 is [Back], which returns to the root listing.
        screen.makeGame(screen.entries.get(0));
        Headless.settle(screen);
        assertEquals(top, Headless.entries(screen));

        Headless.onAppThread(() -> screen.enterDirectory(screen.root_directory.child("b_dir").child("1st")));
        Headless.settle(screen);
        // One jump of two levels still gives three trail buttons: root, b_dir and 1st.
        assertEquals(3, screen.trail.getChildren().size);
        Headless.onAppThread(() -> ((TrailButton) screen.trail.getChildren().get(0)).toggle());
        Headless.settle(screen);
        assertEquals(top, Headless.entries(screen));
        // Going back through the first button drops the deeper trail buttons and leaves only the
        // root.
        assertEquals(1, screen.trail.getChildren().size);
    }
}
