package com.dalvelor.vnand.utils.assethandling.assets;

import com.dalvelor.vnand.gameengines.vnovels.VNSprite;
import com.dalvelor.vnand.utils.assethandling.Asset;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Consolidation point for everything that may want to use images. For example:
 *  sprites, decoration, backgrounds
 */
public abstract class ImageAsset extends Asset<VNSprite>{
    /**
     * The representive part of the image's name.
     *
     * This is in generally the 'ellie' part of an image named "ellie.smile_05.png"
     */
    private String repr = null;

    /**
     * The first run of letters and underscores.
     */
    static final Pattern re_repr = Pattern.compile("([a-zA-Z_]+)");

    public float x_pos;
    public float y_pos;

	public ImageAsset(String name) {
		super(name);
	}
	
	/**
	 * Sets the position of the asset.
	 * 
	 * Will actually set the position of the engine image as well.
	 * @param x
	 * @param y
	 */
	public void setPosition(float x, float y) {
		this.x_pos = x;
		this.y_pos = y;
		refreshPosition();
	}
	
	public void refreshPosition() {
		// Setting a position loads the sprite if it is not already loaded.
		VNSprite s = getAsset();
		s.setPosition(x_pos, y_pos);
	}

    /**
     * Getter for representation.
     * @return
     */
    public String getRepresentation() {
        if (repr == null) {
            //split by the final slash
            int index = name.lastIndexOf('/');
            String fn;
            if (index >= 0)
                fn = name.substring(index+1);
            else
                fn = name;
            //get representative characters
            index = fn.indexOf('.');
            if(index >= 0) {
                fn = fn.substring(0, index);
            }
            Matcher m = re_repr.matcher(fn);
            // A name with no letters or underscores is represented by the whole name.
            repr = m.find() ? m.group(1) : fn;
        }
        return repr;
    }
	
	@Override
	protected void impl_unloadAsset() {
		// Each load makes its own sprite and texture, so nothing else still draws this one.
		this.asset.dispose();
	}
	
	public float getHeight() {
		return getAsset().getHeight();
	}
	public float getWidth() {
		return getAsset().getWidth();
	}
}
