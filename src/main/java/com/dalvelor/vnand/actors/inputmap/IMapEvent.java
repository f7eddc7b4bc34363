/*
 * Callbacks ButtonSetupActor fires when recording ends and on input events.
 */
package com.dalvelor.vnand.actors.inputmap;

public interface IMapEvent {
    void remapFinished();
    void anyButtonPressed();
}
