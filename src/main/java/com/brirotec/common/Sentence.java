package com.brirotec.common;

/**
 * Operations on sentences of text.
 */
public class Sentence {
	/**
	 * Replaces every occurrence of a text.
	 * @param option 0: case matters (the only option used)
	 */
	public static String replace(String src, String find, String repl, int option) {
		return src == null ? null : src.replace(find, repl);
	}
}
