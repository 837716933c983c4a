package com.brirotec.ide.common.swing;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import com.brirotec.common.StringUtils;
import com.brirotec.ide.common.GV;
import com.brirotec.ide.common.resources.IdeCommonMessage;

/**
 * A table over a DefaultTableModel whose column identifiers are the titles, with an optional
 * index column, row and column helpers, and click hooks for subclasses.
 */
public class JTableEx extends JTable {
	private static final long serialVersionUID = 1L;

	/** The model; cells written here bypass setValueAt. */
	public DefaultTableModel data;
	private int indexCol = -1;

	public JTableEx(String[] columnTitles) {
		data = new DefaultTableModel(columnTitles, 0) {
			private static final long serialVersionUID = 1L;

			public boolean isCellEditable(int row, int col) {
				return col != indexCol;
			}
		};
		setModel(data);
		getTableHeader().setReorderingAllowed(false);
		addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				int row = rowAtPoint(e.getPoint()), col = columnAtPoint(e.getPoint());
				if (SwingUtilities.isRightMouseButton(e)) {
					rightClicked(e.getX(), e.getY(), row, col, e);
				} else if (e.getClickCount() == 2) {
					doubleClicked(e.getX(), e.getY(), row, col, e);
				}
			}
		});
	}

	/** Called on a double click; row and col are -1 outside the cells. */
	public void doubleClicked(int xpos, int ypos, int row, int col, MouseEvent e) {
	}

	/** Called on a right click; row and col are -1 outside the cells. */
	public void rightClicked(int xpos, int ypos, int row, int col, MouseEvent e) {
	}

	/** The column at a view index. */
	public TableColumn getColumn(int index) {
		return getColumnModel().getColumn(index);
	}

	/** The model index of the column of the title, or -1. */
	public int getColumnIndex(String title) {
		return data.findColumn(title);
	}

	/** Appends a column of the title. */
	public void addColumn(String title) {
		data.addColumn(title);
	}

	/** Removes the column and its data. */
	public void deleteColumn(TableColumn tc) {
		int m = tc.getModelIndex();
		Vector<Object> ids = new Vector<Object>();
		for (int i = 0; i < data.getColumnCount(); i++) {
			if (i != m) {
				ids.add(data.getColumnName(i));
			}
		}
		for (Object r : data.getDataVector()) {
			((Vector<?>) r).remove(m);
		}
		data.setColumnIdentifiers(ids);
	}

	/** Lets the cells of the column be edited, or not, until its editor is set again. */
	public void setColumnEditable(int col, boolean editable) {
		getColumn(col).setCellEditor(editable ? null : new DefaultCellEditor(new JTextField()) {
			private static final long serialVersionUID = 1L;

			public boolean isCellEditable(EventObject e) {
				return false;
			}
		});
	}

	/** Shows and edits the column as check boxes of Boolean values. */
	public void setColumnCheckBox(int col) {
		TableColumn tc = getColumn(col);
		tc.setCellRenderer(getDefaultRenderer(Boolean.class));
		tc.setCellEditor(getDefaultEditor(Boolean.class));
	}

	/** Makes the column show the row numbers from 1. */
	public void setIndexCol(int col) {
		indexCol = col;
		resetIndex();
	}

	/** Numbers the rows again in the index column. */
	public void resetIndex() {
		if (indexCol >= 0) {
			for (int i = 0; i < data.getRowCount(); i++) {
				data.setValueAt(Integer.valueOf(i + 1), i, indexCol);
			}
		}
	}

	/** Appends a row, selects it and returns its index. */
	public int addRow() {
		return addRow(true);
	}

	/** Appends a row, numbered in the index column, and selects it when asked; returns its index. */
	public int addRow(boolean select) {
		data.addRow(new Object[data.getColumnCount()]);
		int row = data.getRowCount() - 1;
		resetIndex();
		if (select) {
			selectRow(row);
		}
		return row;
	}

	/** Selects the row alone and scrolls to it; -1 clears the selection. */
	public void selectRow(int row) {
		if (row < 0 || row >= getRowCount()) {
			clearSelection();
			return;
		}
		setRowSelectionInterval(row, row);
		scrollRectToVisible(getCellRect(row, 0, true));
	}

	public void removeAllRows() {
		data.setRowCount(0);
	}

	public void deleteSelectedRows() {
		int[] rows = getSelectedRows();
		for (int i = rows.length - 1; i >= 0; i--) {
			data.removeRow(convertRowIndexToModel(rows[i]));
		}
		resetIndex();
	}

	/** Commits the cell being edited. */
	public void acceptText() {
		if (isEditing()) {
			getCellEditor().stopCellEditing();
		}
	}

	/** Whether the value differs from the cell's. */
	public boolean isItemDataChanged(int row, int col, Object newValue) {
		Object old = data.getValueAt(row, col);
		return old == null ? newValue != null : !old.equals(newValue);
	}

	/** Checks that no cell of the column is empty or repeats another, telling the first fault. */
	public boolean verifyColumnData(int col, String title) {
		return verifyColumnData(col, title, true);
	}

	/**
	 * Checks that no cell of the column is empty and, when asked, that none repeats another; tells
	 * the first fault and selects its row.
	 */
	public boolean verifyColumnData(int col, String title, boolean noRepeat) {
		acceptText();
		for (int i = 0; i < data.getRowCount(); i++) {
			Object v = data.getValueAt(i, col);
			String msg = null;
			if (!StringUtils.isValidString(v)) {
				msg = IdeCommonMessage.get().getMessage("jtableex.empty", title, i + 1);
			} else if (noRepeat) {
				for (int j = 0; j < i && msg == null; j++) {
					if (v.equals(data.getValueAt(j, col))) {
						msg = IdeCommonMessage.get().getMessage("jtableex.repeat", title, i + 1, j + 1);
					}
				}
			}
			if (msg != null) {
				selectRow(i);
				JOptionPane.showMessageDialog(GV.appFrame, msg);
				return false;
			}
		}
		return true;
	}
}
