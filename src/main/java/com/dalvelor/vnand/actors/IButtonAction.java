/*
 * Single callback method for code that reacts to a button.
 */
package com.dalvelor.vnand.actors;

public interface IButtonAction {
	public void buttonAction();
}
