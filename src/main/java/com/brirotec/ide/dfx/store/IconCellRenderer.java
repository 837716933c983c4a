/*
 * Shows an Icon value as the icon with no text, and any other value as its text with no icon; null
 * shows blank.
 */
package com.brirotec.ide.dfx.store;

import javax.swing.Icon;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders an icon cell as the icon alone.
 */
public class IconCellRenderer extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 1L;

	protected void setValue(Object value) {
		setIcon(value instanceof Icon ? (Icon) value : null);
		setText(value instanceof Icon || value == null ? "" : value.toString());
	}
}
