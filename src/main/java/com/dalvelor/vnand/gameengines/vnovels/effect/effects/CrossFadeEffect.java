/*
 * Cross-fades two ImageAssets. The constructor calls init(), which sets the target image's alpha
 * to the start value. Each impl_update then maps VNEffect's itime linearly from start to end and
 * bends it through an S-curve. The target gets that alpha and the source gets its complement, so
 * the two always sum to one.
 */
package com.dalvelor.vnand.gameengines.vnovels.effect.effects;

import com.dalvelor.vnand.gameengines.vnovels.effect.IEffectEvent;
import com.dalvelor.vnand.gameengines.vnovels.effect.VNEffect;
import com.dalvelor.vnand.utils.assethandling.assets.ImageAsset;

/**
 * Cross fades between two ImageAssets
 * 
 *
 */
public class CrossFadeEffect extends VNEffect
{
	ImageAsset ia_from;
	ImageAsset ia_to;
	float start;
	float end;
	
	public CrossFadeEffect(ImageAsset ia_from, ImageAsset ia_to, 
							IEffectEvent event, float start_alpha, float end_alpha, 
							float time, String data)
	{
		super(event, time, data);
		this.ia_from = ia_from;
		this.ia_to = ia_to;
		start = start_alpha;
		end = end_alpha;
		init();
	}

	@Override
	public void init()
	{
		ia_to.getAsset().setColor(1, 1, 1, start);
	}
	
	public ImageAsset getFromAsset()
	{
		return ia_from;
	}
	
	public ImageAsset getToAsset()
	{
		return ia_to;
	}

	@Override
	public void impl_update(float dt)
	{
		/*
		sigmoid of the stretched alpha: f(x) = 1/(1+e^(-(10x-5)))
		 */
		float pa = (end - start) * itime + start;
		// Pushes pa 24% further from 0.5, so 0 becomes -0.12 and 1 becomes 1.12. The sigmoid then
		// gives about 0.002 and 0.998 at the ends instead of 0.007 and 0.993.
		if(pa < .5f)
		{
			pa = pa - (.5f - pa) * .240f;
		}
		else
		{
			pa = pa + (pa - .5f) * .24f;
		}
		float t = pa * 10.0f - 5.0f;
		float sig = (float) ( 1 / (1 + Math.exp(-t)) );
		ia_to.getAsset().setColor(1, 1, 1, sig);
		ia_from.getAsset().setColor(1, 1, 1, (1-sig));
	}
}
