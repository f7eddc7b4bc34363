package com.dalvelor.vnand.gameengines.vnovels.effect;

/**
 * This should be extended to create effects for Visual Novels.
 * It has auto support for making a notification when the effect has finished
 * and auto-checking to see if an effect need updating
 * 
 *
 */
public abstract class VNEffect
{
	private IEffectEvent event;
	protected float length;
	protected float current_time;
	/** this is the current time in the range 0 to 1. It is useful for getting an interpolation **/
	protected float itime;
	public String data;
	
	/**
	 * The effect does no work of its own on creation; subclasses call init() from their
	 * constructors once their fields are set.
	 */
	public VNEffect(IEffectEvent event, float time, String data)
	{
		this.event = event;
		this.length = time;
		this.data = data;
	}
	
	/**
	 * sets up the starting state of the effect
	 */
	public abstract void init();
	
	/**
	 * Called to automatically do the update and check to see if it has finished
	 * @param dt the delta time of the current frame
	 * @return true if the effect has finished, false otherwise
	 */
	public boolean update(float dt)
	{
		boolean finished = false;
		current_time += dt;
		if(current_time >= length)
		{
			current_time = length;
			finished = true;
		}
		
		// itime runs from 0 to 1; with length 2 and 0.5 s elapsed it is 0.25. Clamping
		// current_time first keeps it at exactly 1 on the last frame; a zero length gives 1 at once.
		itime = length > 0 ? current_time / length : 1;
		this.impl_update(dt);
		
		// The last frame is drawn with itime at 1 before the listener hears of the finish.
		if(finished)
			event.effectFinished(this);
        
		return finished;
	}
	
	/**
	 * This is where the actual implementation goes
	 * @param dt the delta time of the current frame
	 */
	public abstract void impl_update(float dt);
}
