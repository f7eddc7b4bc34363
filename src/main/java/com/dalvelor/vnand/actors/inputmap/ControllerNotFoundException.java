/*
 * Checked exception thrown while parsing a mapping whose controller name matches no listed
 * controller.
 */
package com.dalvelor.vnand.actors.inputmap;

public class ControllerNotFoundException extends Exception {
    public ControllerNotFoundException(String controller_name) {
        super("Controller: " + controller_name + " not found.");
    }
}
