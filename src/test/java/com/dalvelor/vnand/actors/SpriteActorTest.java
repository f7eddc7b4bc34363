/*
 * Checks SpriteActor's sprite list through a sprite that logs each draw, update and dispose.
 * clearAllButN disposes the oldest sprites and leaves the newest N in order, asking to keep more
 * than are held disposes none, and clearSprites disposes the rest so a later draw logs nothing.
 */
package com.dalvelor.vnand.actors;

import static org.junit.Assert.*;

import com.dalvelor.vnand.gameengines.vnovels.VNSprite;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

public class SpriteActorTest {
    /** Records draws, updates and disposal under its name. */
    static class Named extends VNSprite {
        final String name;
        final List<String> log;
        Named(String name, List<String> log) { this.name = name; this.log = log; }
        @Override public void draw(com.badlogic.gdx.graphics.g2d.Batch batch) { log.add("draw " + name); }
        @Override public void update(float delta) { log.add("update " + name); }
        @Override public void dispose() { log.add("dispose " + name); }
        @Override public void setX(float x) {}
        @Override public void setY(float y) {}
        @Override public void setPosition(float x, float y) {}
        @Override public void setScale(float scaleX, float scaleY) {}
        @Override public void setColor(float r, float g, float b, float a) {}
    }

    @Test
    public void clearAllButNKeepsTheLastN() {
        List<String> log = new ArrayList<String>();
        SpriteActor actor = new SpriteActor();
        for (String n : new String[]{"a", "b", "c", "d"}) actor.addSprite(new Named(n, log));
        actor.clearAllButN(2);
        // Only c and d remain, so keeping five disposes nothing and adds nothing to the log.
        actor.clearAllButN(5);
        // The batch is null; Named.draw never touches it.
        actor.draw(null, 1f);
        actor.update(0.1f);
        assertEquals(Arrays.asList("dispose a", "dispose b", "draw c", "draw d", "update c", "update d"), log);
        log.clear();
        actor.clearSprites();
        actor.draw(null, 1f);
        assertEquals(Arrays.asList("dispose c", "dispose d"), log);
    }
}
