package com.brirotec.common;

/**
 * Escapes texts for pages.
 */
public class Escape {
	/** Returns the text as a quoted JavaScript string that may stand inside a script element. */
	public static String addEscAndQuote(String s) {
		if (s == null) {
			return "\"\"";
		}
		StringBuilder sb = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			switch (c) {
			case '\\': sb.append("\\\\"); break;
			case '"': sb.append("\\\""); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '<': sb.append("\\u003c"); break;
			default: sb.append(c);
			}
		}
		return sb.append('"').toString();
	}

	/** Returns the text with the HTML special characters as entities. */
	public static String html(Object o) {
		if (o == null) {
			return "";
		}
		return o.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}
}
