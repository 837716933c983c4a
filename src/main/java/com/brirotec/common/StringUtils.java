package com.brirotec.common;

/**
 * String helpers.
 */
public class StringUtils {
	/**
	 * Whether the object is a string holding something other than white space.
	 */
	public static boolean isValidString(Object str) {
		return str instanceof String && ((String) str).trim().length() > 0;
	}
}
