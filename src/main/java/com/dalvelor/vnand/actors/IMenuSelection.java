/*
 * Receives the chosen menu entry's text and its index.
 */
package com.dalvelor.vnand.actors;

public interface IMenuSelection {
	public void menuSelection(String option, int num);
}
