package com.brirotec.ide.dfx.store;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.table.TableColumn;

/**
 * Menu items, the clipboard and column widths of the store window.
 */
public class StoreUtil {
	private static final StoreClipBoard clipBoard = new StoreClipBoard();

	private static final String[] LABELS = { StoreConst.ADD_UNIT_LABEL, StoreConst.EDIT_UNIT_LABEL,
			StoreConst.DELETE_UNIT_LABEL, StoreConst.STOP_UNIT_LABEL, StoreConst.NEW_FOLDER_LABEL,
			StoreConst.UPLOAD_LABEL, StoreConst.SYNC_FROM_LABEL, StoreConst.SYNC_TO_LABEL,
			StoreConst.DELETE_LABEL, null, StoreConst.CUT_LABEL, StoreConst.COPY_LABEL, StoreConst.PASTE_LABEL };

	/** The item of the action code (StoreConst.ACTION_*), named with the code for the listener. */
	public static JMenuItem getMenuItem(byte action, ActionListener l) {
		JMenuItem mi = new JMenuItem(LABELS[action]);
		mi.setName(String.valueOf(action));
		mi.addActionListener(l);
		return mi;
	}

	public static StoreClipBoard getClipBoard() {
		return clipBoard;
	}

	public static void copyNode(byte type, StoreTreeNode node, boolean cut) {
		List<StoreTreeNode> nodes = new ArrayList<StoreTreeNode>();
		nodes.add(node);
		copyNodes(type, nodes, cut);
	}

	/**
	 * Puts the nodes on the clipboard; type is the kind of tree (3 unit tree, 2 partition tree).
	 */
	public static void copyNodes(byte type, List<StoreTreeNode> nodes, boolean cut) {
		clipBoard.type = type;
		clipBoard.nodes = nodes;
		clipBoard.cut = cut;
		clipBoard.root = nodes == null || nodes.isEmpty() ? null : nodes.get(0).getRoot();
	}

	/**
	 * Whether the clipboard can be pasted into the node: it comes from the node's tree and, in the
	 * unit tree, from the node's unit.
	 */
	public static boolean canPaste(StoreTreeNode node) {
		List<StoreTreeNode> nodes = clipBoard.nodes;
		if (nodes == null || nodes.isEmpty() || node.isRoot() || clipBoard.root != node.getRoot()) return false;
		return clipBoard.type != StoreTreeNode.TYPE_NODE || nodes.get(0).getPath()[1] == node.getPath()[1];
	}

	/** Empties the clipboard when a tree was refreshed so that its nodes left the tree. */
	public static void resetClipBoard() {
		if (clipBoard.nodes == null) return;
		for (StoreTreeNode node : clipBoard.nodes) {
			if (node.getRoot() != clipBoard.root) {
				clearClipBoard();
				return;
			}
		}
	}

	public static void clearClipBoard() {
		copyNodes((byte) 0, null, false);
	}

	public static void setColumnFixedWidth(JTable table, int col, int width) {
		TableColumn tc = table.getColumnModel().getColumn(col);
		tc.setMinWidth(width);
		tc.setMaxWidth(width);
		tc.setPreferredWidth(width);
	}

	/** Widens each column to its widest cell (and its title when withTitle). */
	public static void fitTableColumns(JTable table, boolean withTitle) {
		for (int c = 0; c < table.getColumnCount(); c++) {
			TableColumn tc = table.getColumnModel().getColumn(c);
			int w = 20;
			if (withTitle) {
				Component h = table.getTableHeader().getDefaultRenderer().getTableCellRendererComponent(table, tc.getHeaderValue(), false, false, -1, c);
				w = h.getPreferredSize().width;
			}
			for (int r = 0; r < table.getRowCount(); r++) {
				w = Math.max(w, table.prepareRenderer(table.getCellRenderer(r, c), r, c).getPreferredSize().width);
			}
			tc.setPreferredWidth(w + 10);
		}
	}
}
