package com.dalvelor.vnand.gameengines.vnovels.effect.effects;

import com.dalvelor.vnand.gameengines.vnovels.VNSprite;
import com.dalvelor.vnand.gameengines.vnovels.effect.IEffectEvent;
import com.dalvelor.vnand.gameengines.vnovels.effect.VNEffect;

/**
 * fades the alpha of a sprite
 * 
 *
 */
public class FadeEffect extends VNEffect
{
	public VNSprite sprite;
	float start;
	float end;
	
	/**
	 * creates the effect
	 * @param sprite the sprite to change the alpha of
	 * @param event the event handler to notify the visual novel when we are done
	 * @param start_alpha the start alpha
	 * @param end_alpha the alpha to end on
	 * @param time how many seconds to take the fade
	 * @param data any other data the user wants to store
	 */
	public FadeEffect(VNSprite sprite, IEffectEvent event, 
								float start_alpha, float end_alpha, float time, String data)
	{
		super(event, time, data);
		this.sprite = sprite;
		start = start_alpha;
		end = end_alpha;
		init();
	}

	@Override
	public void init()
	{
		sprite.setColor(1, 1, 1, start);
	}

	@Override
	public void impl_update(float dt)
	{
		// Linear blend: with start 0, end 1 and itime 0.25, the alpha is 0.25.
		float alpha = (end - start) * itime + start;
		sprite.setColor(1, 1, 1, alpha);
	}
}
