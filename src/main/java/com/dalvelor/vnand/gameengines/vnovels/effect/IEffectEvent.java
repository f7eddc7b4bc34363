package com.dalvelor.vnand.gameengines.vnovels.effect;

/**
 * this is used to notify the visual novel that an effect has finished
 * 
 *
 */
public interface IEffectEvent
{
	/**
	 * called when the effect has completed
	 * @param effect the effect that finished
	 */
	public void effectFinished(VNEffect effect);
}
