/*
 * Callbacks for when a chain of fades starts and ends.
 */
package com.dalvelor.vnand.actors;

public interface IFadeEvent {
	public void fadeChainStarted();
	public void fadeChainComplete();
}
