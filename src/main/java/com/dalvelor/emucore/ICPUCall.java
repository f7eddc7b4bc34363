/*
 * Declares a single no-argument callback, call(), with no result.
 */
package com.dalvelor.emucore;

public interface ICPUCall {
	void call();
}
