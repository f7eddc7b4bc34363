/*
 * Binds named input fields to keyboard keys or to game controller buttons, axis directions and hat
 * directions, and reports input to an IMapEvent listener. Controllers connected at construction
 * are listed in order and also indexed by name. Fields are added with addField, and isFieldPressed
 * polls the FieldMapping objects each field holds. remapFields starts a recording pass in which
 * each qualifying controller event becomes the mapping for the next field in order, while draw
 * shows the prompt. Mappings are saved as text by saveConfig and read back by loadConfig, which
 * needs the same fields already added.
 */
package com.dalvelor.vnand.actors.inputmap;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerListener;
import com.badlogic.gdx.controllers.Controllers;
import com.badlogic.gdx.controllers.PovDirection;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.ArrayList;
import java.util.HashMap;

public class ButtonSetupActor extends Actor implements ControllerListener, InputProcessor {

    public static enum MappingType {
        J_AXIS, J_BUTTON, J_POV, K_KEY
    }

    public String text = "";
    public final ArrayList<InputField> fields = new ArrayList<InputField>();
    public final ArrayList<Controller> controllers;
    public final HashMap<String, Integer> controllername2id;
    public final HashMap<String, Integer> fieldname2id = new HashMap<String, Integer>();
    public boolean record_mode;
    int record_i;
    final BitmapFont font;
    final IMapEvent event;

    /**
     * Only controllers present at this point are listed and listened to, and connected and
     * disconnected do nothing, so a pad plugged in later is never indexed. When two controllers
     * share a name, the name map keeps the later index.
     */
    public ButtonSetupActor(IMapEvent event) {
        controllers = new ArrayList<Controller>();
        controllername2id = new HashMap<String, Integer>();
        for (Controller controller : Controllers.getControllers()) {
            controllers.add(controller);
            controllername2id.put(controller.getName(), controllers.size() - 1);
            controller.addListener(this);
        }
        font = new BitmapFont();
        this.event = event;
    }

    /**
     * Finds the index by equals over the list and returns -1 for a controller not listed at
     * construction.
     */
    public int getControllerID(Controller controller) {
        for (int i = 0; i < controllers.size(); i++) {
            if (controller.equals(controllers.get(i))) {
                return i;
            }
        }
        return -1;
    }

    public int getControllerID(String name) {
        if (!controllername2id.containsKey(name)) {
            return -1;
        }
        return controllername2id.get(name);
    }

    /**
     * Ids are list positions, so the first field gets 0. Adding a name twice creates a second
     * field, and the name map then points at the newer one.
     */
    public int addField(String name) {
        int id = fields.size();
        fields.add(new InputField(id, name));
        fieldname2id.put(name, id);
        return id;
    }

    /**
     * Clears every field's mappings first, so during recording a field has no binding until its
     * input arrives. Recording starts at field 0.
     */
    public void remapFields() {
        removeMappings();
        record_i = 0;
        record_mode = true;
    }

    /**
     * Binds the recorded input to the current field and advances. Once every field has a binding,
     * the next recorded input is dropped and ends recording instead. With two fields, inputs one
     * and two go to fields 0 and 1 and record_i becomes 2. Draw then shows the done message, and
     * input three calls endRemapping.
     */
    private void addNextRemapping(FieldMapping mapping) {
        if (record_i >= fields.size()) {
            endRemapping();
            return;
        }
        fields.get(record_i).addMapping(mapping);
        record_i++;
    }

    private void endRemapping() {
        record_mode = false;
        event.remapFinished();
    }

    public void removeMappings() {
        for (int i = 0; i < fields.size(); i++) {
            fields.get(i).removeAllMappings();
        }
    }

    public FieldMapping addMapping(int id) {
        FieldMapping mapping = new FieldMapping(this);
        fields.get(id).addMapping(mapping);
        return mapping;
    }

    public boolean isFieldPressed(int id) {
        return fields.get(id).isPressed();
    }

    @Override
    public void act(float delta) {

    }

    /**
     * Draws only while recording, at fixed positions, showing either the field awaiting input or,
     * after the last field, the done message.
     */
    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (record_mode) {
            if (record_i < fields.size()) {
                font.draw(batch, "Press a button to map it to:", 10, 220);
                font.draw(batch, fields.get(record_i).name, 80, 120);
            } else {
                font.draw(batch, "Done! Press any key to continue...", 10, 20);
            }
        }
    }

    @Override
    public void connected(Controller controller) {

    }

    @Override
    public void disconnected(Controller controller) {

    }

    /**
     * Each controller callback except accelerometerMoved, and the key-down, key-up, touch-down and
     * touch-up callbacks, notify anyButtonPressed first, even outside recording. Every callback
     * returns false, reporting the event as unhandled.
     */
    @Override
    public boolean buttonDown(Controller controller, int buttonCode) {
        event.anyButtonPressed();
        if (!record_mode) {
            return false;
        }
        FieldMapping fm = new FieldMapping(this);
        fm.setAsJButton(getControllerID(controller), buttonCode);
        addNextRemapping(fm);
        return false;
    }

    @Override
    public boolean buttonUp(Controller controller, int buttonCode) {
        event.anyButtonPressed();
        return false;
    }

    @Override
    public boolean axisMoved(Controller controller, int axisCode, float value) {
        event.anyButtonPressed();
        if (!record_mode) {
            return false;
        }
        // Readings within 0.2 of centre are ignored so a resting stick does not bind. The sign
        // picks the direction, so a reading of -0.7 records the negative side with a 0.2
        // threshold.
        if (Math.abs(value) < 0.2f) {
            return false;
        }
        FieldMapping fm = new FieldMapping(this);
        fm.setAsJAxis(getControllerID(controller), axisCode, value > 0.0f, 0.2f);
        addNextRemapping(fm);
        return false;
    }

    @Override
    public boolean povMoved(Controller controller, int povCode, PovDirection value) {
        event.anyButtonPressed();
        if (!record_mode) {
            return false;
        }
        // Only the four directions a mapping can store are recorded, not the centre a released
        // hat reports or a diagonal.
        if (value != PovDirection.north && value != PovDirection.south && value != PovDirection.east
                && value != PovDirection.west) {
            return false;
        }
        FieldMapping fm = new FieldMapping(this);
        fm.setAsJPov(getControllerID(controller), povCode, value, true);
        addNextRemapping(fm);
        return false;
    }

    @Override
    public boolean xSliderMoved(Controller controller, int sliderCode, boolean value) {
        event.anyButtonPressed();
        return false;
    }

    @Override
    public boolean ySliderMoved(Controller controller, int sliderCode, boolean value) {
        event.anyButtonPressed();
        return false;
    }

    @Override
    public boolean accelerometerMoved(Controller controller, int accelerometerCode, Vector3 value) {
        return false;
    }

    /**
     * While recording, keys are never bound here. Only ESCAPE or BACK act, and either ends the
     * pass at once, leaving the remaining fields without mappings.
     */
    @Override
    public boolean keyDown(int keycode) {
        event.anyButtonPressed();
        if (!record_mode) {
            return false;
        }
        if (keycode == Input.Keys.ESCAPE) {
            endRemapping();
            return false;
        }
        if (keycode == Input.Keys.BACK) {
            endRemapping();
            return false;
        }
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        event.anyButtonPressed();
        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        event.anyButtonPressed();
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        event.anyButtonPressed();
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }

    /**
     * Joins each field's text in field order and adds no separator of its own. saveConfig writes
     * this text and loadConfig reads it back line by line.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < fields.size(); i++) {
            sb.append(fields.get(i).toString());
        }
        return sb.toString();
    }

    /**
     * A missing file leaves the current mappings untouched. Otherwise all mappings are cleared and
     * each non-blank line is parsed, and setFromString attaches the mapping to its named field. A
     * line naming an unlisted controller is skipped while the rest still load.
     */
    public void loadConfig(FileHandle config) {
        if (!config.exists()) {
            return;
        }
        removeMappings();
        String[] lines = config.readString().split("\n");
        for (int i = 0; i < lines.length; i++) {
            String trimmed = lines[i].trim();
            if (trimmed.equals("")) {
                continue;
            }
            FieldMapping mapping = new FieldMapping(this);
            try {
                mapping.setFromString(trimmed);
            } catch (ControllerNotFoundException e) {}
        }
    }

    /**
     * Overwrites the file rather than appending.
     */
    public void saveConfig(FileHandle config) {
        config.writeString(toString(), false);
    }
}
