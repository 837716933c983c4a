package com.brirotec.ide.gex;

/**
 * An editor of a calc table in the designer.
 */
public class GexEditor {
	private GexControl control;

	public GexEditor(GexControl control) {
		this.control = control;
	}

	/** The control that shows the table. */
	public GexControl getComponent() {
		return control;
	}
}
