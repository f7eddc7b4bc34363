/*
 * Wraps one fixed sprite as a VNSprite and applies position, scale, tint and disposal directly to
 * it. Update does nothing because the image never changes.
 */
package com.dalvelor.vnand.gameengines.vnovels.vnsprites;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.dalvelor.vnand.gameengines.vnovels.VNSprite;

public class VNSingleSprite extends VNSprite {
	
	
	public VNSingleSprite(Sprite sprite){
		current_sprite = sprite;
	}

	@Override
	public void update(float dt){
		//Do nothing
		
	}
	
	@Override
	public void setPosition(float x, float y){
		current_sprite.setPosition(x, y);
	}
	
	@Override
	public void setX(float x){
		current_sprite.setX(x);
	}
	
	@Override
	public void setY(float y){
		current_sprite.setY(y);
	}
	
	@Override
	public void setScale(float scalex, float scaley){
		// Anchoring the scale at the bottom-left corner keeps the sprite at its set position, the
		// same as the animated variant.
		current_sprite.setOrigin(0,0);
		current_sprite.setScale(scalex, scaley);

	}
	
	@Override
	public void setColor(float r, float g, float b, float a){
		current_sprite.setColor(r, g, b, a);
	}

	@Override
	public void dispose() {
		current_sprite.getTexture().dispose();
	}
}
