package com.dalvelor.vnand.gameengines.vnovels.script.vndsparse;

import java.io.IOException;

/**
 * Thrown while parsing a script line the parser does not understand.
 */
public class BadScriptException extends IOException {
	/**
	 * Being an IOException, a bad script is caught by callers that already handle read failures.
	 */
	public BadScriptException(String message) {
		super(message);
	}
}
