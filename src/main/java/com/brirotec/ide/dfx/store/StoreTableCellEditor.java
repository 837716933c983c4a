package com.brirotec.ide.dfx.store;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

/**
 * Edits a file name in a store table; editing starts on a double click.
 */
public class StoreTableCellEditor extends DefaultCellEditor {
	private static final long serialVersionUID = 1L;

	public StoreTableCellEditor(JTextField tf) {
		super(tf);
	}
}
