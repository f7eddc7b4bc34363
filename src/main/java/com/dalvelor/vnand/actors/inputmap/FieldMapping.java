/*
 * Holds one binding of a field to a key, controller button, axis direction or hat direction. It
 * polls whether that input is held and converts itself to and from a comma-separated text line.
 * The setAs methods pick the kind and fill only the members that kind uses, and isPressed and
 * toString then switch on field_type. Controller bindings store an index into the owning
 * ButtonSetupActor's controllers list, which the text form turns into the controller's name and
 * back.
 */
package com.dalvelor.vnand.actors.inputmap;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.controllers.PovDirection;

/**
 * One input source bound to a field. controller_id is the controller index, and the meaning of
 * axis_or_pov, key_or_button, threshold and flag depends on field_type.
 */
public class FieldMapping {
    /**
     * The owning actor supplies the controller list for polling and the name maps used when
     * parsing.
     */
    final ButtonSetupActor btn;

    public ButtonSetupActor.MappingType field_type;
    /**
     * toString reads this field's name, so it must be set before toString is called.
     */
    InputField field;
    boolean builtin;
    int controller_id;
    int axis_or_pov;
    int key_or_button;
    float threshold;

    PovDirection direction;
    boolean flag;

    public FieldMapping(ButtonSetupActor btn) {
        this.btn = btn;
    }

    public FieldMapping setAsKey(int keycode) {
        field_type = ButtonSetupActor.MappingType.K_KEY;
        key_or_button = keycode;
        return this;
    }

    public FieldMapping setAsJButton(int controller, int button) {
        field_type = ButtonSetupActor.MappingType.J_BUTTON;
        controller_id = controller;
        key_or_button = button;
        return this;
    }

    public FieldMapping setAsJPov(int controller, int pov, PovDirection direction, boolean diagonal) {
        field_type = ButtonSetupActor.MappingType.J_POV;
        controller_id = controller;
        axis_or_pov = pov;
        this.direction = direction;
        flag = diagonal;
        return this;
    }

    /**
     * The threshold is stored as a magnitude, so -0.3 and 0.3 both give 0.3. The direction comes
     * only from positive.
     */
    public FieldMapping setAsJAxis(int controller, int axis, boolean positive, float thresh) {
        field_type = ButtonSetupActor.MappingType.J_AXIS;
        controller_id = controller;
        axis_or_pov = axis;
        flag = positive;
        threshold = Math.abs(thresh);
        return this;
    }

    public FieldMapping setBuiltin(boolean builtin) {
        this.builtin = builtin;
        return this;
    }

    /**
     * For an axis, the reading must lie strictly on the bound side of 0 and exceed the threshold
     * in magnitude. With a positive binding and a 0.2 threshold, 0.5 counts as pressed, while 0.1,
     * 0 and -0.5 do not.
     */
    public boolean isPressed() {
        switch (field_type) {
            case K_KEY:
                return Gdx.input.isKeyPressed(key_or_button);
            case J_BUTTON:
                return btn.controllers.get(controller_id).getButton(key_or_button);
            case J_POV:
                return isPovPressed();
            case J_AXIS:
                float av = btn.controllers.get(controller_id).getAxis(axis_or_pov);
                if ((av <= 0.0f && flag) || (av >= 0.0f && !flag)) {
                    return false;
                }
                return Math.abs(av) > threshold;
            default:
                return false;
        }
    }

    /**
     * Without flag the hat must point exactly in direction. With flag the two diagonals beside it
     * also count, so a north binding is pressed at northEast and at northWest, and one diagonal
     * can press two bindings at once.
     */
    private boolean isPovPressed() {
        if (!flag) {
            return btn.controllers.get(controller_id).getPov(axis_or_pov) == direction;
        }
        final PovDirection pd = btn.controllers.get(controller_id).getPov(axis_or_pov);
        switch (direction) {
            case north:
                return pd == PovDirection.north || pd == PovDirection.northEast || pd == PovDirection.northWest;
            case south:
                return pd == PovDirection.south || pd == PovDirection.southWest || pd == PovDirection.southEast;
            case west:
                return pd == PovDirection.west || pd == PovDirection.northWest || pd == PovDirection.southWest;
            case east:
                return pd == PovDirection.east || pd == PovDirection.northEast || pd == PovDirection.southEast;
            default:
                return false;
        }
    }

    /**
     * Writes the quoted field name, the type name, then the type's data, for example "Jump",
     * J_BUTTON, "Pad", 3 or "Up", J_POV, "Pad", 0, U, D. An axis line keeps only the sign, not the
     * threshold, so loading always restores 0.2.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        makeQuotedString(sb, field.name);
        switch (field_type) {
            case K_KEY:
                makeKKey(sb);
                break;
            case J_BUTTON:
                makeJButtonString(sb);
                break;
            case J_POV:
                makeJPOVString(sb);
                break;
            case J_AXIS:
                makeJAxisString(sb);
                break;
        }
        return sb.toString();
    }

    /**
     * Also appends the trailing comma and space, so the next value follows directly.
     */
    private void makeQuotedString(StringBuilder sb, String s) {
        sb.append("\"");
        sb.append(s);
        sb.append("\", ");
    }

    private void makeJAxisString(StringBuilder sb) {
        sb.append("J_AXIS, ");
        makeQuotedString(sb, btn.controllers.get(controller_id).getName());
        sb.append(axis_or_pov);
        sb.append(", ");
        sb.append(flag ? "+" : "-");
    }

    private void makeJButtonString(StringBuilder sb) {
        sb.append("J_BUTTON, ");
        makeQuotedString(sb, btn.controllers.get(controller_id).getName());
        sb.append(key_or_button);
    }

    private void makeJPOVString(StringBuilder sb) {
        sb.append("J_POV, ");
        makeQuotedString(sb, btn.controllers.get(controller_id).getName());
        sb.append(axis_or_pov);
        sb.append(", ");
        switch (direction) {
            case north:
                sb.append("U");
                break;
            case south:
                sb.append("D");
                break;
            case east:
                sb.append("R");
                break;
            case west:
                sb.append("L");
                break;
        }
        sb.append(", ");
        sb.append(flag ? "D" : "O");
    }

    private void makeKKey(StringBuilder sb) {
        sb.append("K_KEY, ");
        sb.append(key_or_button);
    }

    /**
     * The type data is parsed before the field lookup, so a missing controller throws before the
     * mapping is attached anywhere. An unrecognised type word leaves the mapping unset but still
     * attaches it.
     */
    public FieldMapping setFromString(String s) throws ControllerNotFoundException {
        // split on commas that are not inside quotes
        final String[] params = s.trim().split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)", -1);
        final String field = unquote(params[0].trim());
        final String type = params[1].trim();
        if (type.equals("J_AXIS")) {
            setFromStringJAxis(params);
        } else if (type.equals("J_BUTTON")) {
            setFromStringJButton(params);
        } else if (type.equals("J_POV")) {
            setFromStringJPOV(params);
        } else if (type.equals("K_KEY")) {
            setFromStringKKey(params);
        }
        // The name must already be registered through addField, because the id is unboxed from the
        // map.
        final int field_id = btn.fieldname2id.get(field);
        btn.fields.get(field_id).addMapping(this);
        return this;
    }

    /**
     * Turns the quoted name back into a list index, throwing when no listed controller has that
     * name.
     */
    private int getControllerID(String cn) throws ControllerNotFoundException {
        final String cname = unquote(cn.trim());
        int c = btn.getControllerID(cname);
        if (c < 0) {
            throw new ControllerNotFoundException(cname);
        }
        return c;
    }

    private void setFromStringJAxis(String[] params) throws ControllerNotFoundException {
        int c = getControllerID(params[2]);
        final int axis = Integer.parseInt(params[3].trim());
        final boolean pos = params[4].trim().equals("+");
        setAsJAxis(c, axis, pos, 0.2f);
    }

    private void setFromStringJButton(String[] params) throws ControllerNotFoundException {
        int c = getControllerID(params[2]);
        final int button = Integer.parseInt(params[3].trim());
        setAsJButton(c, button);
    }

    /**
     * The letters U, D, L and R map to north, south, west and east, as makeJPOVString writes them.
     * A final D means the adjoining diagonals count, and anything else, such as O, means an exact
     * match is needed.
     */
    private void setFromStringJPOV(String[] params) throws ControllerNotFoundException {
        int c = getControllerID(params[2]);
        final int pov = Integer.parseInt(params[3].trim());
        final String ds = params[4].trim();
        PovDirection dir = null;
        if (ds.equals("U")) {
            dir = PovDirection.north;
        } else if (ds.equals("D")) {
            dir = PovDirection.south;
        } else if (ds.equals("L")) {
            dir = PovDirection.west;
        } else if (ds.equals("R")) {
            dir = PovDirection.east;
        }
        final boolean diagonal = params[5].trim().equals("D");
        setAsJPov(c, pov, dir, diagonal);
    }

    private void setFromStringKKey(String[] params) {
        final int key = Integer.parseInt(params[2].trim());
        setAsKey(key);
    }

    /**
     * Removes every quote character, not only the outer pair.
     */
    private String unquote(String s) {
        return s.replace("\"", "");
    }
}
