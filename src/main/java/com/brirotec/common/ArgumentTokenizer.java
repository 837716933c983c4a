package com.brirotec.common;

/**
 * Splits a text at a delimiter character.
 */
public class ArgumentTokenizer {
	private String text;
	private char delim;
	private int pos;

	public ArgumentTokenizer(String text, char delim) {
		this.text = text;
		this.delim = delim;
	}

	public boolean hasMoreTokens() {
		return pos <= text.length();
	}

	/** Returns the text up to the next delimiter. */
	public String nextToken() {
		int end = text.indexOf(delim, pos);
		if (end < 0) {
			end = text.length();
		}
		String s = text.substring(pos, end);
		pos = end + 1;
		return s;
	}
}
