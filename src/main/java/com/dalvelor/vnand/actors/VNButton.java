/*
 * Base for positioned menu buttons: bounds set through setBounds or setPosition are shifted by
 * reposition to match the current screen mode, and isIn tests a touch against the shifted
 * rectangle. Subclasses supply drawing and disposal, and executeAction runs the supplied action.
 */
package com.dalvelor.vnand.actors;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Rectangle;
import com.dalvelor.vnand.VNAnd;
import com.dalvelor.vnand.gameengines.vnovels.ScreenMode;
import com.dalvelor.vnand.screens.VNScreen;

/**
 * Button class for use in VNOvel menu screens
 *
 */

public abstract class VNButton {
	public enum ButtonState {
		BUTTON_NORMAL, BUTTON_HOVERING, BUTTON_PRESSING
	}

	public enum ButtonPositionMode {
		POSITION_TEXT, POSITION_IMAGE
	}

	private IButtonAction action;
	protected Rectangle bounds;
	/**
	 * Unshifted position; bounds.x/bounds.y hold this position plus any screen-mode offset, so
	 * moves must go through setPosition, not bounds directly.
	 */
	protected float base_x, base_y;
	public ButtonState current_state;

	protected ButtonPositionMode position_mode;
	
	public VNButton(ButtonPositionMode position_mode, IButtonAction action) {	
		this.position_mode = position_mode;
		this.action = action;
	}

	/**
	 * Leaves bounds and action null; setBounds must be called before isIn, reposition or centerX.
	 */
	public VNButton() {
		
	}

	public VNButton(Rectangle bounds, ButtonPositionMode position_mode, IButtonAction action) {
		setBounds(bounds);

		current_state = ButtonState.BUTTON_NORMAL;
		this.position_mode = position_mode;
		this.action = action;
	}

	public void executeAction() {
		action.buttonAction();
	}

	public void setBounds(Rectangle bounds) {
		this.base_x = bounds.x;
		this.base_y = bounds.y;
		this.bounds = bounds;
		reposition();
	}

	public void setPosition(float x, float y) {
		base_x = x;
		base_y = y;
		reposition();
	}
	
	public void setX(float x) {
		setPosition(x, base_y);
	}
	
	public void setY(float y) {
		setPosition(base_x, y);
	}
	
	private void resetPosition() {
		this.bounds.x = base_x;
		this.bounds.y = base_y;
	}
	
	public boolean isIn(float x, float y) {
		return this.bounds.contains(x, y);
	}

	public abstract void draw(Batch batch);

	public abstract void dispose();

	// Reposition button depending on what screen mode we're in
	public void reposition() {
		// Resetting first keeps offsets from piling up on repeated calls; with width 800 in
		// DUAL_RIGHT and base_x 10, bounds.x becomes 810 every time.
		resetPosition();
		// Assumes the active screen is a VNScreen, since the cast fails otherwise.
		ScreenMode sm = ((VNScreen) VNAnd.current_screen).screen_modes.getCurrentScreenMode();
		
		if (sm.mode == ScreenMode.Mode.DUAL_BOTTOM) {
			bounds.y -= VNAnd.settings.getSetting("height");
		} else if (sm.mode == ScreenMode.Mode.DUAL_RIGHT) {
			bounds.x += VNAnd.settings.getSetting("width");
		} else if (sm.mode == ScreenMode.Mode.SINGLE) {
			// Do nothing
		}
	}
	
	/**
	 * With width 800 and a 200-wide button, midx 400 minus boundmid 100 gives base x 300, before
	 * any screen-mode shift.
	 */
	public void centerX() {
		float midx = VNAnd.settings.getSetting("width") / 2.0f;
		float boundmid = bounds.width / 2.0f;
		float newx = midx - boundmid;
		setX(newx);
	}
}
