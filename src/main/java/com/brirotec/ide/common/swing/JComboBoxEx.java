package com.brirotec.ide.common.swing;

import java.util.Vector;

import javax.swing.JComboBox;

/**
 * A combo box whose items are shown by display texts and selected by codes.
 */
public class JComboBoxEx extends JComboBox<Object> {
	private static final long serialVersionUID = 1L;

	private Vector<?> codes = new Vector<Object>();

	/** Sets the items: codes and their display texts, in the same order. */
	public void x_setData(Vector<?> codes, Vector<?> disps) {
		this.codes = codes;
		removeAllItems();
		for (Object o : disps) {
			addItem(o);
		}
	}

	/** Selects the item of the code; an unknown code selects nothing. */
	public void x_setSelectedCodeItem(Object code) {
		setSelectedIndex(codes.indexOf(code));
	}

	/** Returns the code of the selected item, or the typed text of an editable box. */
	public Object x_getSelectedItem() {
		int i = getSelectedIndex();
		return i >= 0 && i < codes.size() ? codes.get(i) : getSelectedItem();
	}

	/** Sets the items, each its own code; the box takes typed values too. */
	public void setListData(Object[] items) {
		Vector<Object> v = new Vector<Object>();
		for (Object o : items) {
			v.add(o);
		}
		x_setData(v, v);
		setEditable(true);
	}
}
