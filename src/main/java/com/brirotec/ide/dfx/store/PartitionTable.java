/*
 * Lists the children of a store tree node with icon, name and date columns, plus one checkbox
 * column for each NodeInfo that holds any listed file, ticked where that NodeInfo holds the row's
 * file. refresh takes the map from FileInfo to NodeInfo lists and rebuilds both columns and rows.
 * It keeps currentNode so that row i is turned back into child i. Only the name column accepts
 * edits, which reach the abstract rename after duplicate checks. Double-clicks on folders call
 * select, and the right-click menu sends delete, cut, copy and paste through PopupMenuListener to
 * abstract operations or StoreUtil.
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
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableColumn;
import javax.swing.text.JTextComponent;

public abstract class PartitionTable extends JTableEx {
	private static final long serialVersionUID = 1L;

	private final int COL_ICON = 0; // 图标
	private final int COL_NAME = 1; // 文件名
	private final int COL_DATE = 2; // 日期
	private StoreTreeNode currentNode;
	/**
	 * While true, setValueAt ignores every call, so the rebuild cannot trigger rename.
	 */
	private boolean isRefreshing = false;
	private MessageManager mm = IdeDfxMessage.get();

	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

	public PartitionTable() {
		super(new String[] { " ", StoreConst.TITLE_NAME, StoreConst.TITLE_DATE });
		initTable();
	}

	/**
	 * Synchronized on the table, so two refreshes cannot interleave. The finally block restores
	 * name editing, widths and the icon renderer even when the method returns early for a null
	 * node or a node with no children.
	 */
	public synchronized void refresh(StoreTreeNode node, HashMap<FileInfo, List<NodeInfo>> fileNodes) {
		try {
			isRefreshing = true;
			currentNode = node;

			this.acceptText();
			this.removeAllRows();
			this.clearSelection();

			int colCount = this.getColumnCount();
			// Columns after the date column are removed from the last one down, so each index
			// below still names an existing column as the count shrinks.
			for (int c = colCount - 1; c > COL_DATE; --c) { // 清空节点列
				this.deleteColumn(getColumn(c));
			}

			if (node == null) {
				return;
			}

			int count = node.getChildCount();
			if (count == 0) {
				return;
			}

			// The HashSet keeps each NodeInfo once, so a NodeInfo holding several files still gets
			// a single column; its iteration order sets the column order.
			HashSet<NodeInfo> nodes = new HashSet<NodeInfo>(); // 获取分区所在的节点列表
			// rowNodes holds one entry per child in child order, and is null where the child is
			// not a FileInfo or the map has no entry for it, so index i lines up with row i below.
			List<List<NodeInfo>> rowNodes = new ArrayList<List<NodeInfo>>(); // 每行所在的节点列表

			// 收集分区文件所在的节点
			for (int i = 0; i < count; ++i) {
				StoreTreeNode childNode = (StoreTreeNode) node.getChildAt(i);
				Object o = childNode.getUserObject();
				if (o instanceof FileInfo) {
					FileInfo fi = (FileInfo) o;
					List<NodeInfo> fNodes = fileNodes.get(fi);
					rowNodes.add(fNodes);

					if (fNodes != null) {
						nodes.addAll(fNodes);
					}
				} else {
					rowNodes.add(null);
				}
			}

			// 添加分区列
			if (!nodes.isEmpty()) {
				Iterator<NodeInfo> it = nodes.iterator();
				while (it.hasNext()) {
					NodeInfo ni = it.next();
					this.addColumn(ni.toString());
				}
			}

			// 缺省全不钩上
			for (int c = COL_NAME + 2; c < this.getColumnCount(); ++c) {
				this.setColumnCheckBox(c);
			}

			// 根据分区情况钩上
			for (int i = 0; i < count; ++i) {
				addRow(false);

				StoreTreeNode childNode = (StoreTreeNode) node.getChildAt(i);
				data.setValueAt(childNode.getDispIcon(), i, COL_ICON);
				data.setValueAt(childNode.getTitle(), i, COL_NAME);

				Object o = childNode.getUserObject();
				if (o instanceof FileInfo) {
					FileInfo fi = (FileInfo) o;
					String sDate = this.dateFormat.format(new Date(fi.lastModified()));
					data.setValueAt(sDate, i, COL_DATE);
				}

				// Columns are found by header text, the NodeInfo's toString. For example, with
				// file A on n1 and n2 and file B on n2 only, row A gets TRUE under both headers,
				// row B only under n2, and the other cells stay unticked.
				List<NodeInfo> childNodes = rowNodes.get(i);
				if (childNodes != null) {
					for (int c = 0; c < childNodes.size(); ++c) {
						int col = this.getColumnIndex(childNodes.get(c).toString());
						data.setValueAt(Boolean.TRUE, i, col);
					}
				}
			}

		} finally {
			// 维护表格属性
			if (node == null || node.isRoot()) { // 根节点或空节点时名称列不可编辑
				this.setColumnEditable(COL_NAME, false);
			} else {
				this.getColumn(COL_NAME).setCellEditor(new StoreTableCellEditor(new JTextField()));
			}

			// Widths are set only after the NodeInfo columns exist, so fitTableColumns sizes all
			// of them.
			StoreUtil.setColumnFixedWidth(this, COL_ICON, 23); // 23为图标宽度
			StoreUtil.fitTableColumns(this, true); // 调整列宽
			this.setColumnEditable(COL_ICON, false);
			this.getColumn(" ").setCellRenderer(new IconCellRenderer());
			// Cleared last, after the column setup, so every step of the rebuild stays shielded
			// from setValueAt.
			isRefreshing = false;
		}
	}

	public abstract void select(StoreTreeNode node);

	public abstract void removeFile(List<StoreTreeNode> nodes);

	public abstract boolean rename(StoreTreeNode node, String name);

	public abstract void paste(StoreTreeNode dirNode);

	/**
	 * Any column but the name is dropped here, including the checkboxes, so clicking a box never
	 * changes the model and the ticks only reflect the map given to refresh. A name is written
	 * only if it changed, is valid, matches no other row exactly, and rename returns true.
	 */
	@Override
	public void setValueAt(Object aValue, int row, int column) {
		if (isRefreshing) {
			return;
		}

		if (column != COL_NAME) { // 名称列可编辑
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

	@Override
	public void doubleClicked(int xpos, int ypos, int row, int col, MouseEvent evt) {
		// Also rejects a row at or beyond the row count before it is turned into a child.
		if (evt.getButton() != MouseEvent.BUTTON1 || row <= -1 || row >= getRowCount()) {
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
	 * Returns null when no row is selected, which makes rightClicked leave out delete, cut and
	 * copy.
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

		boolean inText = evt.getSource() instanceof JTextComponent;
		if (inText) { // 在文本编辑框中点击右键
			// A right-click inside a cell editor is ignored and no menu opens.
			return;
		}

		// With no node shown there is nothing to act on.
		if (currentNode == null)
			return;

		// A right-click on an unselected row moves the selection to it; an existing multi-row
		// selection that includes the row is kept.
		if (evt.getSource() instanceof JTableEx) { // 在标题或数据区域点击右键
			row = this.rowAtPoint(evt.getPoint());
			if (!isRowSelected(row)) {
				this.acceptText();
				this.selectRow(row);
			}
		}

		JPopupMenu popMenu = new JPopupMenu();
		List<StoreTreeNode> nodes = this.getSelectedNodes();

		PopupMenuListener menuListener = new PopupMenuListener(currentNode, nodes);
		byte type = currentNode.getType();
		// Delete, cut and copy are offered only when the listed node is TYPE_FILE and at least one
		// row is selected.
		if (type == StoreTreeNode.TYPE_FILE) {
			if (nodes != null) {
				popMenu.add(StoreUtil.getMenuItem(StoreConst.ACTION_DELETE, menuListener)); // 删除
				popMenu.add(StoreUtil.getMenuItem(StoreConst.ACTION_CUT, menuListener)); // 剪切
				popMenu.add(StoreUtil.getMenuItem(StoreConst.ACTION_COPY, menuListener)); // 复制
			}
		}

		// Paste is offered for any node type except TYPE_NODE, whenever StoreUtil.canPaste allows
		// it, with or without a selection.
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
			case StoreConst.ACTION_DELETE:
				int option = JOptionPane.showOptionDialog(null, mm.getMessage("filetable.querydelete"),
						mm.getMessage("filetable.delete"), JOptionPane.YES_NO_OPTION,
						JOptionPane.QUESTION_MESSAGE, null, null, null);
				if (option == JOptionPane.YES_OPTION) {
					removeFile(nodes);
				}
				break;
			case StoreConst.ACTION_CUT:
				// Copies from this table pass TYPE_PART as the first argument, where NodeTable
				// passes TYPE_NODE. The third argument is true for cut and false for copy.
				StoreUtil.copyNodes(StoreTreeNode.TYPE_PART, nodes, true);
				break;
			case StoreConst.ACTION_COPY:
				StoreUtil.copyNodes(StoreTreeNode.TYPE_PART, nodes, false);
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
		// With auto-resize off, added NodeInfo columns keep their widths and widen the table
		// instead of squeezing the other columns.
		this.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		this.setColumnEditable(COL_ICON, false);
		this.setColumnEditable(COL_DATE, false);

		final int DATE_WIDTH = 150; // 日期列宽度
		// Min and max are pinned so that setWidth can reach 150, then relaxed so the column stays
		// resizable.
		TableColumn tc = this.getColumn(COL_DATE);
		tc.setMaxWidth(DATE_WIDTH);
		tc.setMinWidth(DATE_WIDTH);
		tc.setWidth(DATE_WIDTH);
		tc.setMaxWidth(9999);
		tc.setMinWidth(0);

		this.setRowHeight(StoreConst.ROW_HEIGHT);
		this.setShowGrid(false);
		this.setupIconColumn();
	}

	private void setupIconColumn() {
		// 图标列都需要
		this.getColumn(" ").setCellRenderer(new IconCellRenderer());
		StoreUtil.setColumnFixedWidth(this, COL_ICON, 23); // 23为图标宽度
	}

	/**
	 * Built for each popup with the node and selection of that moment; the clicked item's name is
	 * parsed as a byte action code.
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
			case StoreConst.ACTION_DELETE:
				int option = JOptionPane.showOptionDialog(null, mm.getMessage("filetable.querydelete"),
						mm.getMessage("filetable.delete"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
						null, null, null);
				// Only the Yes button calls removeFile; closing the dialog counts as No.
				if (option == JOptionPane.YES_OPTION) {
					removeFile(nodes);
				}
				break;
			case StoreConst.ACTION_CUT:
				StoreUtil.copyNodes(StoreTreeNode.TYPE_PART, nodes, true);
				break;
			case StoreConst.ACTION_COPY:
				StoreUtil.copyNodes(StoreTreeNode.TYPE_PART, nodes, false);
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
