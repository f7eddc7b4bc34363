/*
 * Holds a list of VNSprites and draws, updates and disposes them in the order they were added.
 * draw and update forward to each sprite in turn. Both clear methods dispose a sprite before
 * dropping it, so a removed sprite must not be drawn again elsewhere.
 */
package com.dalvelor.vnand.actors;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.dalvelor.vnand.gameengines.vnovels.VNSprite;

import java.util.ArrayList;

/**
 * Draws a list of VNSprites in the order they were added; it owns them and disposes those it
 * removes.
 */
public class SpriteActor extends Actor {
	private ArrayList<VNSprite> sprites;
	

	public SpriteActor() {
        sprites = new ArrayList<VNSprite>();
    }
    

    @Override
    public void draw(Batch batch, float parentAlpha) {
    	int size = sprites.size();
    	for (int i=0; i<size; i++) {
    		sprites.get(i).draw(batch);
    	}
    }
    
    public void addSprite(VNSprite s) {
    	sprites.add(s);
    }
    
    /**
     * Advances animated sprites.
     */
    public void update(float delta) {
    	int size = sprites.size();
    	for (int i=0; i<size; i++) {
    		sprites.get(i).update(delta);
    	}
    }
    
    public void clearSprites() {
    	int size = sprites.size();
    	for (int i=0; i<size; i++) {
    		sprites.get(i).dispose();
    	}
    	sprites.clear();
    }
    
    /**
     * Keeps the n newest sprites, disposing the oldest first. An n of 0 or less clears all of
     * them, and an n at or above the size keeps all of them.
     */
    public void clearAllButN(int n) {
    	while (sprites.size() > n) {
    		sprites.remove(0).dispose();
    	}
    }
}
