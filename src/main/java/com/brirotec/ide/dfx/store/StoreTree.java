package com.brirotec.ide.dfx.store;

import com.brirotec.parallel.FileInfo;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * A tree of StoreTreeNodes with their icons, units that do not answer greyed; a right-click
 * selects the node under the mouse and shows the menu that getPopupMenu gives for it.
 */
public abstract class StoreTree extends JTree {
	private static final long serialVersionUID = 1L;

	protected StoreTreeNode root;

	public StoreTree(StoreTreeNode root) {
		super(root);
		this.root = root;
		setCellRenderer(new DefaultTreeCellRenderer() {
			private static final long serialVersionUID = 1L;

			public Component getTreeCellRendererComponent(JTree t, Object v, boolean sel, boolean exp, boolean leaf, int row, boolean focus) {
				super.getTreeCellRendererComponent(t, v, sel, exp, leaf, row, focus);
				setIcon(((StoreTreeNode) v).getDispIcon());
				Object o = ((StoreTreeNode) v).getUserObject();
				setEnabled(!(o instanceof NodeInfo) || ((NodeInfo) o).isConnected()); // 未连接的单元显示为灰色
				return this;
			}
		});
		addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent e) {
				if (!SwingUtilities.isRightMouseButton(e)) return;
				TreePath path = getPathForLocation(e.getX(), e.getY());
				if (path == null) return;
				setSelectionPath(path);
				getPopupMenu((StoreTreeNode) path.getLastPathComponent()).show(StoreTree.this, e.getX(), e.getY());
			}
		});
	}

	/** The selected node, or null. */
	public StoreTreeNode getActiveNode() {
		TreePath path = getSelectionPath();
		return path == null ? null : (StoreTreeNode) path.getLastPathComponent();
	}

	public void nodeStructureChanged(TreeNode node) {
		((DefaultTreeModel) getModel()).nodeStructureChanged(node);
	}

	public void selectNode(StoreTreeNode node) {
		setSelectionPath(new TreePath(node.getPath()));
	}

	public void showNode(StoreTreeNode node) {
		scrollPathToVisible(new TreePath(node.getPath()));
	}

	/**
	 * Adds the file as a node under the folder node of its parent path in the partition node,
	 * making missing folder nodes; a file already there is not added again.
	 */
	public StoreTreeNode addFileNode(StoreTreeNode partNode, String path, FileInfo fi) {
		StoreTreeNode node = locateFileNode(partNode, path);
		if (node != null) return node;
		int pos = path.lastIndexOf('/');
		StoreTreeNode parent = partNode;
		if (pos > 0) {
			String dir = path.substring(0, pos);
			parent = addFileNode(partNode, dir, new FileInfo(fi.getPartition(), dir, true, 0));
		}
		node = new StoreTreeNode(fi, StoreTreeNode.TYPE_FILE);
		node.setTitle(path.substring(pos + 1));
		parent.add(node);
		return node;
	}

	/** The node of the file or folder at the path in the partition node, or null. */
	public StoreTreeNode locateFileNode(StoreTreeNode partNode, String path) {
		if (partNode == null) return null;
		Enumeration<TreeNode> e = partNode.breadthFirstEnumeration();
		while (e.hasMoreElements()) {
			StoreTreeNode node = (StoreTreeNode) e.nextElement();
			Object o = node.getUserObject();
			if (o instanceof FileInfo && ((FileInfo) o).getFileName().equals(path)) return node;
		}
		return null;
	}

	public abstract JPopupMenu getPopupMenu(StoreTreeNode node);
}
