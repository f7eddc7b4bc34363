/*
 * Animates a sprite by stepping a libGDX Animation over an array of frames and picking the current
 * frame from accumulated time on each update. Position, scale, tint and disposal are applied to
 * every frame, so whichever frame is shown next matches.
 */
package com.dalvelor.vnand.gameengines.vnovels.vnsprites;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.dalvelor.vnand.gameengines.vnovels.VNSprite;

public class VNAnimatedSprite extends VNSprite {
	
	private Sprite sprites[];
	private Animation anim; //libGDX animation
	private int loop_times;
	private float time = 0;
	private boolean do_loop;
	
	public VNAnimatedSprite(Sprite sprites[], float time, int loop_times){
		anim = new Animation(time,sprites);
		this.sprites = sprites;
		this.loop_times = loop_times;
		// A negative count loops forever and zero plays once. A positive count also loops, and
		// update caps it at that many cycles.
		if (loop_times < 0){
			do_loop = true;
		} else if (loop_times == 0){
			do_loop = false;
		} else {
			do_loop = true;
		}
		current_sprite = sprites[0]; 
	}

	@Override
	public void update(float dt){
		time += dt;
		if (loop_times > 0){
			float duration = anim.getAnimationDuration();
			// Time stops advancing at loop_times × duration. For example, 4 frames of 0.1 s make a
			// 0.4 s cycle, and loop_times 3 freezes time at 1.2 s.
			if (time > loop_times*duration){
				time = loop_times*duration;
			}
		}
		current_sprite = (Sprite)anim.getKeyFrame(time,do_loop);
	}
	
	
	@Override
	public void setX(float x){
		for (int i = 0; i < sprites.length; ++i){
			sprites[i].setX(x);
		}
	}
	
	@Override
	public void setY(float y){
		for (int i = 0; i < sprites.length; ++i){
			sprites[i].setY(y);
		}
	}
	
	
	
	@Override
	public void setPosition(float x, float y){
		for (int i = 0; i < sprites.length; ++i){
			sprites[i].setPosition(x, y);
		}
	}
	
	@Override
	public void setScale(float scalex, float scaley){
		for (int i = 0; i < sprites.length; ++i){
			// With the origin at the bottom-left corner, scaling grows from the sprite's position
			// instead of its centre.
			sprites[i].setOrigin(0,0);
			sprites[i].setScale(scalex, scaley);
		}
	}
	
	@Override
	public void setColor(float r, float g, float b, float a){
		for (int i = 0; i < sprites.length; ++i){
			sprites[i].setColor(r, g, b, a);
		}
	}

	@Override
	public void dispose() {
		for (int i = 0; i < sprites.length; ++i){
			sprites[i].getTexture().dispose();
		}
	}
}
