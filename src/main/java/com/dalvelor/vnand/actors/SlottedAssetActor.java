/*
 * Keeps an ordered list of image slots, drawn in list order, and animates changes with fade and
 * cross-fade effects. Callers queue assets with queueSprite, then call transitionQueuedSprites,
 * and must call update(dt) each frame to advance the effects. Each effect reports back through
 * effectFinished, which drops it from its list and, for fade-outs, removes the faded slot; the
 * IFadeEvent handler hears when a chain starts and when the last effect ends. setReplacementPolicy
 * decides whether a new asset takes over an existing slot.
 */
package com.dalvelor.vnand.actors;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.dalvelor.vnand.gameengines.vnovels.VNSave;
import com.dalvelor.vnand.gameengines.vnovels.effect.IEffectEvent;
import com.dalvelor.vnand.gameengines.vnovels.effect.VNEffect;
import com.dalvelor.vnand.gameengines.vnovels.effect.effects.CrossFadeEffect;
import com.dalvelor.vnand.gameengines.vnovels.effect.effects.FadeEffect;
import com.dalvelor.vnand.screens.VNScreen;
import com.dalvelor.vnand.utils.assethandling.assets.ImageAsset;

import java.util.ArrayList;
import java.util.LinkedList;

public class SlottedAssetActor extends Actor implements IEffectEvent {
	private LinkedList<FadeEffect> fade;
	private LinkedList<CrossFadeEffect> crossfade;
	private LinkedList<ImageAsset> slots;
	
	boolean replace;
	boolean filter_name;
	boolean filter_position;
	float delta;
	
	boolean enabled;
	boolean hidden;
	
	VNScreen vnscreen;
	IFadeEvent eventhandler;
	
	/**
	 * True while any fade or cross-fade runs; recomputed by calcIsFading after each list change.
	 */
	boolean is_fading;
	
	private ArrayList<ImageAsset> sprite_queue;
	
	public SlottedAssetActor(VNScreen vnscreen, IFadeEvent eventhandler) {
		this.vnscreen = vnscreen;
		
		sprite_queue = new ArrayList<ImageAsset>();
		
		enabled = true;
		hidden = false;
		
		fade = new LinkedList<FadeEffect>();
		crossfade = new LinkedList<CrossFadeEffect>();
		slots = new LinkedList<ImageAsset>();
		
		this.eventhandler = eventhandler;
		
		is_fading = false;
	}
	
	public void update(float dt) {	
		if (!enabled || !is_fading)
			return;
		
		for (int i=0; i<fade.size(); i++) {
			fade.get(i).update(dt);
		}
		
		for (int i=0; i<crossfade.size(); i++) {
			crossfade.get(i).update(dt);
		}
	}
	
	public void queueSprite(ImageAsset asset) {
		sprite_queue.add(asset);
	}
	
	/**
	 * Queued assets fade in over time seconds in queue order; fadeChainStarted fires only if an
	 * effect is running afterwards.
	 */
	public void transitionQueuedSprites(float time, boolean destructive) {
    	// if the transition is destructive, then fade out the previous sprites that aren't used in this transition
		if (destructive) {
	    	for (int i=0; i<this.slots.size(); i++) {
	    		ImageAsset slotAsset = this.slots.get(i);
	    		
	    		boolean inQueue = false;
	    		for (int j=0; j<this.sprite_queue.size(); j++) {
	    			ImageAsset queueAsset = sprite_queue.get(j);
	    			// A slot counts as reused only if one queued asset matches its name, x_pos and
	    			// y_pos together.
	    			if (queueAsset.name.equals(slotAsset.name)
	    					&& queueAsset.x_pos == slotAsset.x_pos
	    					&& queueAsset.y_pos == slotAsset.y_pos) {
    					inQueue = true;
    					break;
    				}
	    			
	    		}
	    		
	    		// if it isn't in the queue, fade out
	    		if (!inQueue) {
	    			// The "out" tag is what makes effectFinished remove this slot once its fade
	    			// ends.
	    			fade.add(new FadeEffect(slotAsset.getAsset(), this, 1f, 0f, time, "out"));
	    		}
	    	}
		}
		
    	for (int i=0; i<this.sprite_queue.size(); i++) {
    		ImageAsset asset = this.sprite_queue.get(i);
    		System.out.println(asset.name);
    		this.fadeInImageAsset(asset, time);
    	}
    	
    	this.calcIsFading();
    	sprite_queue.clear();
    	
    	if (this.isFading())
    		this.eventhandler.fadeChainStarted();
    }
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
    	if (!enabled || hidden)
    		return;
    	
    	// During a cross-fade, the outgoing asset, which has left its slot, is drawn once under the
    	// slots; the incoming one is drawn in its slot.
    	for (int i=0; i<crossfade.size(); i++) {
    		crossfade.get(i).getFromAsset().getAsset().draw(batch);
    	}
    	
    	int size = slots.size();
        for (int i=0; i<size; i++) {
            slots.get(i).getAsset().draw(batch);
        }
    }
    
    private void calcIsFading() {
    	this.is_fading = (this.crossfade.size() != 0 | this.fade.size() != 0);
    }
    
    public boolean isFading() {
    	return this.is_fading;
    }
    
	/**
	 * If the asset took over a slot, the displaced one is cross-faded against it; otherwise a
	 * plain FadeEffect runs from 0 to 1.
	 */
	public void fadeInImageAsset(ImageAsset asset, float time) {
		ImageAsset xfade = this.addImageAsset(asset);
    	if (xfade!=null) {
    		crossfade.add(new CrossFadeEffect(xfade, asset, this, 0f, 1f, time, ""));
    	} else {
    		fade.add(new FadeEffect(asset.getAsset(), this, 0f, 1f, time, ""));
    	}
    	this.calcIsFading();
	}
    
    /**
     * Returns the displaced asset, or null if the asset was appended. With replace on and a filter
     * set, the last slot matching every active filter (name, exact sprite x and y) is replaced in
     * place; with no filter, the topmost slot is. With replace off, no match or no slots, the
     * asset goes on top.
     */
    public ImageAsset addImageAsset(ImageAsset asset) {
    	if (replace) {
    		int repnum = -1;
    		if (filter_name || filter_position) {
    			for (int i=0; i<slots.size(); i++) {
    				ImageAsset target = slots.get(i);
    				if (
    						((filter_name) ? target.name.equals(asset.name) : true)
    						&&
    						((filter_position) ? 
    						(asset.getAsset().getX() == target.getAsset().getX() &&
    						asset.getAsset().getY() == target.getAsset().getY()) : true)
    					) {
    					repnum = i;
    				}
    			}
    		} else {
    			// if none of the filters are in effect, replace top
    			repnum = slots.size()-1;
    		}
    		if (repnum >= 0) {
    			ImageAsset removed = slots.remove(repnum);
    			slots.add(repnum, asset);
    			
    			return removed;
    		}
    	}
    	slots.add(asset);
    	return null;
    }
    
    public void setReplacementPolicy(boolean replace, boolean filter_name, boolean filter_position, float delta) {
    	this.replace = replace;
    	this.filter_name = filter_name;
    	this.filter_position = filter_position;
    	this.delta = delta;
    }
	
    public void clearSprites() {
    	int size = slots.size();
    	for (int i=0; i<size; i++) {
    		slots.get(i).unloadAsset();
    	}
    	slots.clear();
    }
    
    /**
     * Unloads and drops all but the last n slots; each removal shifts the list, so every computed
     * index is 0, and with four slots and n 1 slot 0 is removed three times.
     */
    public void clearAllButN(int n) {
    	ArrayList<Integer> removal = new ArrayList<Integer>();
    	int size = slots.size() - n;
    	for (int i=0; i<size; i++) {
    		slots.get(i).unloadAsset();
    		removal.add(i);
    	}
    	
    	for (int i=0; i<removal.size(); i++) {
    		slots.remove(removal.get(i)-i);
    	}
    }
    
    public int size() {
    	return slots.size();
    }

	/**
	 * Unloads each asset but keeps the slots, so inflateAssets can reload them and restore
	 * positions.
	 */
	public void deflateAssets() {
		for (int i=0; i<slots.size(); i++) {
			slots.get(i).unloadAsset();
		}
	}
	
	public void inflateAssets() {
		for (int i=0; i<slots.size(); i++) {
			slots.get(i).loadAsset();
			slots.get(i).refreshPosition();
		}
	}

	/**
	 * Fills three parallel lists, index i of each describing slot i in draw order.
	 */
	public void fillSave(VNSave save) {
		ArrayList<String> locs = new ArrayList<String>();
		ArrayList<Float> xa = new ArrayList<Float>();
		ArrayList<Float> ya = new ArrayList<Float>();
		for (int i=0; i<this.slots.size(); i++) {
			ImageAsset asset = this.slots.get(i);
			locs.add(asset.name);
			xa.add(asset.x_pos);
			ya.add(asset.y_pos);
		}
		save.sprites = locs;
		save.sprite_x = xa;
		save.sprite_y = ya;
	}


	@Override
	public void effectFinished(VNEffect effect) {
		// Cross-fades carry an empty tag, so only tagged fade-outs reach the cast to FadeEffect;
		// the slot is found by sprite identity.
		if (effect.data.equals("out")) {
			for (int i=0; i<this.slots.size(); i++) {
				FadeEffect f = ((FadeEffect)effect);
				if (f.sprite == this.slots.get(i).getAsset()) {
					this.slots.remove(i);
					break;
				}
			}
		}
		
		if (this.crossfade.contains(effect))
			this.crossfade.remove(effect);
		else if (this.fade.contains(effect))
			this.fade.remove(effect);
		
		this.calcIsFading();
		// Fires whenever a finished effect leaves none running.
		if (!this.is_fading) {
			this.eventhandler.fadeChainComplete();
		}
	}
}
