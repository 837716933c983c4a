/*
 * Shows the children of one store tree node as rows with an icon, a name and a modification date,
 * and turns edits and mouse actions into calls on abstract operations that a subclass implements.
 * refresh rebuilds the rows and remembers the node as currentNode. Every later row index is turned
 * back into a child with currentNode.getChildAt(row), so row order must stay equal to child order.
 * Name edits pass the checks in setValueAt before rename is called, and double-clicks on folders
 * call select. Right-clicks build a popup whose PopupMenuListener parses each clicked item's name
 * as the action code.
 */
package com.brirotec.ide.dfx.store;

import com.brirotec.common.MessageManager;
import com.brirotec.common.StringUtils;
import com.brirotec.ide.common.GV;
import com.brirotec.ide.common.swing.JTableEx;
import com.brirotec.ide.dfx.resources.IdeDfxMessage;
import com.brirotec.parallel.FileInfo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.table.TableColumn;
import javax.swing.text.JTextComponent;

public abstract class NodeTable extends JTableEx {
	private static final long serialVersionUID = 1L;

	private final int COL_ICON = 0; // 图标
	private final int COL_NAME = 1; // 文件名
	private final int COL_DATE = 2; // 日期
	/**
	 * True only while refresh rebuilds the rows; setValueAt returns at once while it is set, so no
	 * call made during the rebuild can reach rename.
	 */
	private boolean isRefreshing = false;
	/**
	 * Node whose children are listed, where row i is child i; it is null after refresh(null).
	 */
	private StoreTreeNode currentNode;
	private MessageManager mm = IdeDfxMessage.get();

	/**
	 * Formats FileInfo.lastModified milliseconds for the date column as year/month/day with
	 * 24-hour time and seconds.
	 */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

	public NodeTable() {
		super(new String[] { " ", StoreConst.TITLE_NAME, StoreConst.TITLE_DATE });
		initTable();
	}

	public abstract void select(StoreTreeNode node);

	public abstract void newFolder(StoreTreeNode node);

	public abstract void upload(StoreTreeNode node);

	public abstract void synFromFiles(List<StoreTreeNode> nodes);

	public abstract void synToFiles(List<StoreTreeNode> nodes);

	public abstract void removeFile(List<StoreTreeNode> nodes);

	public abstract boolean rename(StoreTreeNode node, String name);

	public abstract void paste(StoreTreeNode dirNode);

	public abstract boolean isSynEnabled();

	/**
	 * Replaces every row with the children of node, or leaves the table empty when node is null;
	 * the finally block clears isRefreshing even on that early return.
	 */
	public void refresh(StoreTreeNode node) {
		try {
			isRefreshing = true;
			currentNode = node;

			this.acceptText();
			this.removeAllRows();
			this.clearSelection();

			if (node == null) {
				return;
			}

			// 类型3的节点名称不可编辑
			if (node.getType() != StoreTreeNode.TYPE_NODE) {
				// Any other node type gets a new StoreTableCellEditor on the name column each time
				// it is shown.
				this.getColumn(COL_NAME).setCellEditor(new StoreTableCellEditor(new JTextField()));
			} else {
				this.setColumnEditable(COL_NAME, false);
			}

			int count = node.getChildCount();
			for (int i = 0; i < count; ++i) {
				// Rows are added in child order, which keeps row index equal to child index;
				// values go straight into data, bypassing the setValueAt override.
				addRow(false);

				StoreTreeNode childNode = (StoreTreeNode) node.getChildAt(i);
				data.setValueAt(childNode.getDispIcon(), i, COL_ICON);
				data.setValueAt(childNode.getTitle(), i, COL_NAME);

				Object o = childNode.getUserObject();
				// Only FileInfo children get a date; for any other user object the date cell keeps
				// whatever addRow put there.
				if (o instanceof FileInfo) {
					FileInfo fi = (FileInfo) o;
					String sDate = this.dateFormat.format(new Date(fi.lastModified()));
					data.setValueAt(sDate, i, COL_DATE);
				}
			}

			// The icon column's renderer and fixed 23-pixel width are reapplied after every
			// rebuild.
			resetIndex();
			setupIconColumn();

		} finally {
			isRefreshing = false;
		}
	}

	/**
	 * Only a changed, valid name in the name column gets through. The model is written only when
	 * rename returns true, so a failed rename leaves the old name shown. The duplicate check uses
	 * equals, so it needs an exact match: with rows "a" and "b", renaming row 1 to "a" shows the
	 * name-exists message, while "A" goes on to rename.
	 */
	@Override
	public void setValueAt(Object aValue, int row, int column) {
		if (isRefreshing) {
			return;
		}

		if (column != COL_NAME) {
			return;
		}

		if (!isItemDataChanged(row, column, aValue)) {
			return;
		}

		if (!StringUtils.isValidString(aValue)) {
			JOptionPane.showMessageDialog(GV.appFrame, mm.getMessage("filetable.inputfilename"));
			return;
		}

		for (int i = 0; i < getRowCount(); i++) {
			if (i != row) {
				Object o = data.getValueAt(i, COL_NAME);
				if (aValue.equals(o)) {
					JOptionPane.showMessageDialog(GV.appFrame, mm.getMessage("filetable.filenameexists", o));
					return;
				}
			}
		}

		if (rename((StoreTreeNode) currentNode.getChildAt(row), (String) aValue)) {
			super.setValueAt(aValue, row, column);
		}
	}

	/**
	 * A left double-click on a plain file does nothing; folders and children of any other type are
	 * passed to select.
	 */
	@Override
	public void doubleClicked(int xpos, int ypos, int row, int col, MouseEvent evt) {
		if (evt.getButton() != MouseEvent.BUTTON1 || row <= -1) {
			return;
		}

		StoreTreeNode node = (StoreTreeNode) currentNode.getChildAt(row);

		int type = node.getType();
		if (type == StoreTreeNode.TYPE_FILE) {
			FileInfo fi = (FileInfo) node.getUserObject();
			if (!fi.isDir()) {
				return; // 双击文件不导航
			}
		}

		select(node);
	}

	/**
	 * Maps selected rows to children of currentNode in getSelectedRows order; it returns null
	 * rather than an empty list when nothing is selected, which rightClicked uses to leave out
	 * delete, cut and copy.
	 */
	private List<StoreTreeNode> getSelectedNodes() {
		int[] rows = getSelectedRows();
		if (rows == null || rows.length == 0) {
			return null;
		}

		List<StoreTreeNode> nodes = new ArrayList<StoreTreeNode>();
		for (int i = 0; i < rows.length; ++i) {
			nodes.add((StoreTreeNode) currentNode.getChildAt(rows[i]));
		}
		return nodes;
	}

	@Override
	public void rightClicked(int xpos, int ypos, int row, int col, MouseEvent evt) {
		if (evt.getButton() != MouseEvent.BUTTON3)
			return;

		// Inside a cell editor the right-click only commits the text and opens no menu.
		boolean inText = evt.getSource() instanceof JTextComponent;
		if (inText) { // 在文本编辑框中点击右键
			this.acceptText();
			return;
		}

		// With no node shown there is nothing to act on.
		if (currentNode == null)
			return;

		// A right-click on a row outside the selection moves the selection to that row, so the
		// menu acts on it; on a row that is already selected, a multi-row selection is kept.
		if (evt.getSource() instanceof JTableEx) { // 在JTable表格中点击右键
			row = this.rowAtPoint(evt.getPoint());
			if (!isRowSelected(row)) {
				this.acceptText();
				this.selectRow(row);
			}
		}

		JPopupMenu popMenu = new JPopupMenu();
		// The selection is captured now, and the listener acts on this list even if the selection
		// changes before an item is clicked.
		List<StoreTreeNode> nodes = this.getSelectedNodes();

		PopupMenuListener menuListener = new PopupMenuListener(currentNode, nodes);
		byte type = currentNode.getType();
		// 类型3的节点不能新建文件夹和上传
		if (type != StoreTreeNode.TYPE_NODE) {
			popMenu.add(StoreUtil.getMenuItem(StoreConst.ACTION_NEW_FOLDER, menuListener)); // 新建文件夹
			popMenu.add(StoreUtil.getMenuItem(StoreConst.ACTION_UPLOAD, menuListener)); // 上传
		}

		// Both sync items are always shown but are enabled only when isSynEnabled is true; they
		// receive nodes, which may be null.
		JMenuItem miSyncTo = StoreUtil.getMenuItem(StoreConst.ACTION_SYNC_TO, menuListener);
		miSyncTo.setEnabled(isSynEnabled());
		popMenu.add(miSyncTo);

		JMenuItem miSyncFrom = StoreUtil.getMenuItem(StoreConst.ACTION_SYNC_FROM, menuListener);
		miSyncFrom.setEnabled(isSynEnabled());
		popMenu.add(miSyncFrom);

		// 类型3的节点不能删除、复制和剪切
		if (type != StoreTreeNode.TYPE_NODE) {
			if (nodes != null) {
				popMenu.add(StoreUtil.getMenuItem(StoreConst.ACTION_DELETE, menuListener)); // 删除
				popMenu.addSeparator();

				popMenu.add(StoreUtil.getMenuItem(StoreConst.ACTION_CUT, menuListener)); // 剪切
				popMenu.add(StoreUtil.getMenuItem(StoreConst.ACTION_COPY, menuListener)); // 复制
			}
		}

		// Paste targets currentNode itself, not a selected row, so it can be offered with nothing
		// selected.
		if (type != StoreTreeNode.TYPE_NODE && StoreUtil.canPaste(currentNode)) {
			popMenu.add(StoreUtil.getMenuItem(StoreConst.ACTION_PASTE, menuListener)); // 粘贴
		}

		popMenu.show(evt.getComponent(), evt.getX(), evt.getY());
	}

	/**
	 * Holds the same parent node and list as PopupMenuListener and maps the same action codes to
	 * the same calls.
	 */
	class MenuListener implements ActionListener {
		StoreTreeNode pNode;
		List<StoreTreeNode> nodes;

		public MenuListener(StoreTreeNode pNode, List<StoreTreeNode> nodes) {
			this.pNode = pNode;
			this.nodes = nodes;
		}

		public void actionPerformed(ActionEvent evt) {
			JMenuItem mi = (JMenuItem) evt.getSource();
			String sAction = mi.getName();

			switch (Byte.parseByte(sAction)) {
			case StoreConst.ACTION_NEW_FOLDER:
				newFolder(pNode);
				break;
			case StoreConst.ACTION_UPLOAD:
				upload(pNode);
				break;
			case StoreConst.ACTION_SYNC_FROM:
				synFromFiles(nodes);
				break;
			case StoreConst.ACTION_SYNC_TO:
				synToFiles(nodes);
				break;
			case StoreConst.ACTION_DELETE:
				// Only the Yes button calls removeFile; closing the dialog returns CLOSED_OPTION
				// and counts as No.
				int option = JOptionPane.showOptionDialog(null, mm.getMessage("filetable.querydelete"),
						mm.getMessage("filetable.delete"), JOptionPane.YES_NO_OPTION,
						JOptionPane.QUESTION_MESSAGE, null, null, null);
				if (option == JOptionPane.YES_OPTION) {
					removeFile(nodes);
				}
				break;
			case StoreConst.ACTION_CUT:
				// Cut and copy both pass TYPE_NODE to StoreUtil.copyNodes; the boolean is true for
				// cut and false for copy.
				StoreUtil.copyNodes(StoreTreeNode.TYPE_NODE, nodes, true);
				break;
			case StoreConst.ACTION_COPY:
				StoreUtil.copyNodes(StoreTreeNode.TYPE_NODE, nodes, false);
				break;
			case StoreConst.ACTION_PASTE:
				paste(pNode);
				break;
			default:
				break;
			}
		}
	}

	private void initTable() {
		// Icon and date columns are read-only; whether the name column can be edited is decided
		// per node in refresh.
		this.setColumnEditable(COL_ICON, false);
		this.setColumnEditable(COL_DATE, false);
		this.setRowHeight(StoreConst.ROW_HEIGHT);

		final int DATE_WIDTH = 150; // 日期列宽度
		// Min and max are pinned to 150 so that setWidth takes effect, since TableColumn clamps
		// width between its bounds. The bounds are then relaxed to 0 and 9999 so the date column
		// starts at 150 but can still be resized.
		TableColumn tc = this.getColumn(COL_DATE);
		tc.setMaxWidth(DATE_WIDTH);
		tc.setMinWidth(DATE_WIDTH);
		tc.setWidth(DATE_WIDTH);
		tc.setMaxWidth(9999);
		tc.setMinWidth(0);

		this.setShowGrid(false);
		this.setupIconColumn();
	}

	private void setupIconColumn() {
		// 图标列都需要
		this.getColumn(" ").setCellRenderer(new IconCellRenderer());
		StoreUtil.setColumnFixedWidth(this, COL_ICON, 23); // 23为图标宽度
	}

	/**
	 * Built for each popup with the node and selection of that moment. Each item's name is parsed
	 * as a byte and matched to an action code, so a name that is not a number makes Byte.parseByte
	 * throw NumberFormatException.
	 */
	class PopupMenuListener implements ActionListener {
		StoreTreeNode pNode;
		List<StoreTreeNode> nodes;

		public PopupMenuListener(StoreTreeNode pNode, List<StoreTreeNode> nodes) {
			this.pNode = pNode;
			this.nodes = nodes;
		}

		public void actionPerformed(ActionEvent evt) {
			JMenuItem mi = (JMenuItem) evt.getSource();
			String sAction = mi.getName();

			switch (Byte.parseByte(sAction)) {
			case StoreConst.ACTION_NEW_FOLDER:
				newFolder(pNode);
				break;
			case StoreConst.ACTION_UPLOAD:
				upload(pNode);
				break;
			case StoreConst.ACTION_SYNC_FROM:
				synFromFiles(nodes);
				break;
			case StoreConst.ACTION_SYNC_TO:
				synToFiles(nodes);
				break;
			case StoreConst.ACTION_DELETE:
				int option = JOptionPane.showOptionDialog(null, mm.getMessage("filetable.querydelete"),
						mm.getMessage("filetable.delete"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
						null, null, null);
				if (option == JOptionPane.YES_OPTION) {
					removeFile(nodes);
				}
				break;
			case StoreConst.ACTION_CUT:
				StoreUtil.copyNodes(StoreTreeNode.TYPE_NODE, nodes, true);
				break;
			case StoreConst.ACTION_COPY:
				StoreUtil.copyNodes(StoreTreeNode.TYPE_NODE, nodes, false);
				break;
			case StoreConst.ACTION_PASTE:
				paste(pNode);
				break;
			default:
				break;
			}
		}
	}
}
