package com.dalvelor.vnand.actors.inputmap;

import java.util.ArrayList;

/**
 * A named input (such as a joypad button) and the mappings that press it. Built-in mappings are
 * set again at every start, so they are neither removed by a remap nor saved.
 */
public class InputField {
    public final int id;
    public String name;
    final ArrayList<FieldMapping> mappings = new ArrayList<FieldMapping>();

    public InputField(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public void addMapping(FieldMapping mapping) {
        // Sets the back-link, so a mapping added here refers to this field.
        mapping.field = this;
        mappings.add(mapping);
    }

    public void removeAllMappings() {
        // Walks backwards so a removal never shifts an index still to be visited.
        for (int i = mappings.size() - 1; i >= 0; i--) {
            if (!mappings.get(i).builtin) {
                mappings.remove(i);
            }
        }
    }

    public boolean isPressed() {
        // Any one mapping pressing is enough; a field with no mappings is never pressed.
        for (int i = 0; i < mappings.size(); i++) {
            if (mappings.get(i).isPressed()) {
                return true;
            }
        }
        return false;
    }

    /**
     * One line per saved mapping, in the form FieldMapping.setFromString reads back.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mappings.size(); i++) {
            // Built-in mappings are skipped, since they are set again at start.
            if (!mappings.get(i).builtin) {
                sb.append(mappings.get(i).toString());
                sb.append("\n");
            }
        }
        return sb.toString();
    }
}
