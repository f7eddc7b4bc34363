/*
 * Holds an ordered list of buttons, draws them, and turns touch input into button states and
 * actions. touchDown marks the pressed button and remembers it in current; touchUp runs that
 * button's action only if the release lands on the same button, then resets every button to
 * normal. waitForButton sets the screen's vn.blocked flag, and a button press or clear() lifts it
 * through stopWaiting.
 */
package com.dalvelor.vnand.actors;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.dalvelor.vnand.VNAnd;
import com.dalvelor.vnand.gameengines.vnovels.script.instructions.AddTextButtonInstruction;
import com.dalvelor.vnand.screens.VNScreen;

import java.util.ArrayList;

public class ButtonActor extends Actor {
	private ArrayList<VNButton> buttons;
	/**
	 * Index of the button under an ongoing press, or -1 when no press is active; touchDragged
	 * checks it to suppress hover highlighting.
	 */
	private int current;
	private VNScreen vnscreen;
	public boolean waiting = false;
	public ArrayList<AddTextButtonInstruction> inst_registry;
    
    public ButtonActor(VNScreen vnscreen) {
        this.vnscreen = vnscreen;
        current = -1;
        buttons = new ArrayList<VNButton>();
        inst_registry = new ArrayList<AddTextButtonInstruction>();
    }
    
    public ArrayList<VNButton> getButtons() {
    	return buttons;
    }
    
    /**
     * Linear hit test: the first button whose isIn accepts the point wins when buttons overlap; -1
     * if none does.
     */
    private int whichButton(float x, float y) {
		for (int i=0; i<buttons.size(); i++) {
			if (buttons.get(i).isIn(x, y)) {
				return i;
			}
		}
		return -1;
	}
	
	public int size() {
		return buttons.size();
	}
    
	@Override
    public void draw(Batch batch, float parentAlpha) {
        for (int i=0; i<buttons.size(); i++) {
        	buttons.get(i).draw(batch);
        }
    }
    
    public void touchDown(float x, float y) {
    	int button = whichButton(x, y);
    	if (button < 0)
    		return;
    	
    	// The reset must come first because cleanButtonState also sets current back to -1.
    	cleanButtonState();
    	current = button;
    	VNButton b = buttons.get(button);
    	b.current_state = VNButton.ButtonState.BUTTON_PRESSING;
    }
    
    public void touchUp(float x, float y) {
    	int button = whichButton(x, y);
    	if (button < 0) {
    		cleanButtonState();
    		return;
    	}
    	
    	if (button == current)
    		pressButton(button);
    	// The touch has ended, so no button stays pressed.
    	cleanButtonState();
    }
    
    /**
     * Hover is shown only while no press is in progress, so dragging a held press off its button
     * leaves it pressing until touchUp.
     */
    public void touchDragged(float x, float y) {
    	if (current >= 0)
    		return;
    	
    	int button = whichButton(x, y);
    	if (button < 0)
    		return;
    	
    	cleanButtonState();
    	VNButton b = buttons.get(button);
    	b.current_state = VNButton.ButtonState.BUTTON_HOVERING;
    }
    
    private void cleanButtonState() {
    	current = -1;
    	
    	for (int i=0; i<buttons.size(); i++) {
    		buttons.get(i).current_state = VNButton.ButtonState.BUTTON_NORMAL;
    	}
    }
    
    private void pressButton(int num) {
		buttons.get(num).executeAction();
		stopWaiting();
	}
    
    /**
     * With no buttons nothing could release the block, so the wait is refused.
     */
    public void waitForButton() {
    	if (buttons.size() == 0)
    		return;
    	
    	vnscreen.vn.blocked = true;
    	waiting = true;
    }
    
    public void stopWaiting() {
    	if (waiting) {
    		vnscreen.vn.blocked = false;
    		waiting = false;
    	}
    }
    
    public void addButton(VNButton button) {
    	buttons.add(button);
    }
    
    public void addButton(VNButton button, AddTextButtonInstruction inst) {
    	buttons.add(button);
    	inst_registry.add(inst);
    }
    
    public void repositionButtons() {
    	for (int i=0; i<buttons.size(); i++) {
    		buttons.get(i).reposition();
    	}
    }
    
    public void centerAllButtonsX() {
    	for (int i=0; i<buttons.size(); i++) {
    		buttons.get(i).centerX();
    	}
    }
    
    /**
     * Spaces buttons evenly down the screen height, first button highest: with height 480 and
     * three buttons, dy is 120 and the buttons get y 360, 240 and 120.
     */
    public void arrangeYInList() {
    	int size = buttons.size();
    	float height = VNAnd.settings.getSetting("height");
    	
    	float dy = height / (size + 1);
    	float locy = height;
    	for (int i=0; i<size; i++) {
    		locy -= dy;
    		buttons.get(i).setY(locy);
    	}
    }
    
    @Override
    public void clear() {
    	for (int i=0; i<buttons.size(); i++) {
    		buttons.get(i).dispose();
    	}
    	buttons.clear();
    	current = -1;
    	stopWaiting();
    }
}
