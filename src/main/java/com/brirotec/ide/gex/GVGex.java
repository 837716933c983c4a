package com.brirotec.ide.gex;

/**
 * Global variables of the calc-table designer.
 */
public class GVGex {
	/** The active calc-table editor; null when none is open. */
	public static GexEditor gexEditor;
}
