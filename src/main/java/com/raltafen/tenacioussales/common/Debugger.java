/*
 * Logging helpers whose method bodies are empty, so every call does nothing.
 */
package com.raltafen.tenacioussales.common;

public class Debugger {

	private String TAG = "Tenacious Sales";

	public static void debugI(String Text) {
	}

	public static void debugE(String Text) {
	}

	public static void debugE(String tag, String Text) {
	}

}
