package com.brirotec.ide.dfx.store;

import java.util.List;

import javax.swing.tree.TreeNode;

/**
 * The nodes copied or cut in a store tree or table, with the kind of tree they come from.
 */
public class StoreClipBoard {
	byte type;
	List<StoreTreeNode> nodes;
	boolean cut;
	TreeNode root; // 复制时节点所在的根

	public List<StoreTreeNode> getCopyNodes() {
		return nodes;
	}

	public boolean isCut() {
		return cut;
	}
}
