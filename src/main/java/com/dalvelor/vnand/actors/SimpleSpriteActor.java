/*
 * Draws a list of sprites in insertion order unless disabled or hidden; the clearing methods
 * dispose the texture of each sprite they drop.
 */
package com.dalvelor.vnand.actors;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.ArrayList;

public class SimpleSpriteActor extends Actor {
	private ArrayList<Sprite> sprites;
	public boolean enabled = true;
	public boolean hidden = false;
	

	public SimpleSpriteActor() {
        sprites = new ArrayList<Sprite>();
    }
    

    @Override
    public void draw(Batch batch, float parentAlpha) {
    	if (!this.enabled || this.hidden)
    		return;
    	
    	int size = sprites.size();
    	for (int i=0; i<size; i++) {
    		sprites.get(i).draw(batch);
    	}
    }
    
    public void addSprite(Sprite s) {
    	sprites.add(s);
    }
    
    public void clearSprites() {
    	int size = sprites.size();
    	for (int i=0; i<size; i++) {
    		sprites.get(i).getTexture().dispose();
    	}
    	sprites.clear();
    }
    
    /**
     * Disposes and drops all but the last n sprites. Each removal shifts the list down, so
     * recorded index i minus i is always 0: with five sprites and n 2, index 0 is removed three
     * times. If n reaches the count, nothing happens.
     */
    public void clearAllButN(int n) {
    	ArrayList<Integer> removal = new ArrayList<Integer>();
    	int size = sprites.size() - n;
    	for (int i=0; i<size; i++) {
    		sprites.get(i).getTexture().dispose();
    		removal.add(i);
    	}
    	
    	for (int i=0; i<removal.size(); i++) {
    		sprites.remove(removal.get(i)-i);
    	}
    }
    
    /**
     * Places every sprite at the actor's position plus the offset, not relative to where each
     * sprite already is.
     */
    public void translateSprites(float x, float y) {
    	int size = sprites.size();
    	for (int i=0; i<size; i++) {
    		sprites.get(i).setX(this.getX() + x);
    		sprites.get(i).setY(this.getY() + y);
    	}
    }
    
    public void moveAllSpritesTo(float x, float y) {
    	int size = sprites.size();
    	for (int i=0; i<size; i++) {
    		sprites.get(i).setX(x);
    		sprites.get(i).setY(y);
    	}
    }
}
