/*
 * Turns an operation type into a string; it returns null for every type.
 */
package com.evnotec.inputmethod.http;

public class ModuleGet {

	public static String toString(int type) {
		return null;
	}
}
