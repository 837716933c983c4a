package com.brirotec.ide.common;

/**
 * Global constants of the IDE.
 */
public class GC {
	/** Language of the texts: 0 Chinese, else English (the bundles are English). */
	public static final byte LANGUAGE = 1;

	public static final String[] dateFormats = { "yyyy-MM-dd", "yyyy/MM/dd", "MM/dd/yyyy", "dd/MM/yyyy", "yyyyMMdd" };
	public static final String[] timeFormats = { "HH:mm:ss", "HH:mm", "hh:mm:ss a" };
	public static final String[] dateTimeFormats = { "yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd HH:mm:ss", "MM/dd/yyyy HH:mm:ss", "yyyyMMddHHmmss" };
}
