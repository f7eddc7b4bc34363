/*
 * Base class for a novel sprite whose drawing and position, size and scale getters all delegate to
 * current_sprite; subclasses supply updating, positioning, scaling, colouring and disposal.
 */
package com.dalvelor.vnand.gameengines.vnovels;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;

/**
 * An abstract class for describing a visual novel sprite (to be implemented or extended)
 * 
 * 
 */
public abstract class VNSprite
{
	public Sprite current_sprite;
	protected float time;

	public abstract void update(float delta);

	public void draw(Batch batch)
	{
		// current_sprite must be set before draw or any getter is called, or these calls throw
		// NullPointerException.
		this.current_sprite.draw(batch);
	}

	public abstract void setX(float x);

	public abstract void setY(float y);

	public abstract void setPosition(float x, float y);

	public abstract void setScale(float scaleX, float scaleY);
	
	public abstract void dispose();
	
	public abstract void setColor(float r, float g, float b, float a);

	public float getX()
	{
		return current_sprite.getX();
	}

	public float getY()
	{
		return this.current_sprite.getY();
	}

	public float getHeight()
	{
		return this.current_sprite.getHeight();
	}
	
	public float getWidth()
	{
		return this.current_sprite.getWidth();
	}

	public float getScaleX()
	{
		return current_sprite.getScaleX();
	}

	public float getScaleY()
	{
		return current_sprite.getScaleY();
	}
}
