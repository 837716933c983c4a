/*
 * Builds a non-modal window with two tabs, each a tree beside a table: units with their partitions
 * and files, and partitions merged over all units. The anonymous subclasses wire the parts
 * together: table actions are forwarded to their tree, and tree refresh requests come back to
 * refreshAll, which reads each connected unit through PartitionUtil and rebuilds both trees. The
 * flag refreshing keeps unit saving quiet while trees are rebuilt or units are loaded, and
 * preventing holds off table refreshes during an operation. The constructor loads the saved units
 * before the first refreshAll.
 */
package com.brirotec.ide.dfx.store;

import com.brirotec.common.Logger;
import com.brirotec.ide.common.GM;
import com.brirotec.ide.common.GV;
import com.brirotec.ide.dfx.resources.IdeDfxMessage;
import com.brirotec.parallel.FileInfo;
import com.brirotec.parallel.PartitionUtil;
import com.brirotec.parallel.UnitServer;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The file store window: the tree of units with their partitions and files beside the table of
 * the selected node's children, and the tree of partitions merged over all units beside its table.
 * The units are kept in config/unitconfig.xml under the home.
 */
public class DialogStore extends JDialog {
	private static final long serialVersionUID = 1L;

	NodeTree nodeTree;
	NodeTable nodeTable;
	PartitionTree partTree;
	PartitionTable partTable;
	/**
	 * preventing is set only through preventChange; refreshing is true only inside refreshAll and
	 * loadUnits.
	 */
	private boolean preventing, refreshing;

	public DialogStore() {
		super(GV.appFrame, IdeDfxMessage.get().getMessage("dialogstore.title"), false);
		nodeTree = new NodeTree() {
			private static final long serialVersionUID = 1L;

			public void refreshOther() { DialogStore.this.refreshAll(); }

			public void refreshAll() { DialogStore.this.refreshAll(); }

			public void preventChange(boolean prevent) { DialogStore.this.preventChange(prevent); }

			/** A change of the units is saved, and their partitions and files are read again. */
			public void nodeStructureChanged(TreeNode node) {
				super.nodeStructureChanged(node);
				// While refreshing is set, a structure change is neither saved nor followed by
				// another refreshAll. Only a change at a unit node is saved.
				if (!refreshing && ((StoreTreeNode) node).getType() == StoreTreeNode.TYPE_NODE) {
					saveUnits();
					// Deferred so the reread runs after the current event has finished.
					SwingUtilities.invokeLater(DialogStore.this::refreshAll);
				}
			}
		};
		partTree = new PartitionTree() {
			private static final long serialVersionUID = 1L;

			public void refreshAll() { DialogStore.this.refreshAll(); }

			public void preventChange(boolean prevent) { DialogStore.this.preventChange(prevent); }
		};
		nodeTable = new NodeTable() {
			private static final long serialVersionUID = 1L;

			// Selecting the node fires the tree's selection listener, which refreshes the tables.
			public void select(StoreTreeNode node) { nodeTree.selectNode(node); nodeTree.showNode(node); }

			public void newFolder(StoreTreeNode node) { nodeTree.newFolder(node); }

			public void upload(StoreTreeNode node) { nodeTree.upload(node); }

			// A null list means no rows were chosen, so syncNodes falls back to the tree's active
			// node. It may pass null on when that node is missing or is the root.
			public void synFromFiles(List<StoreTreeNode> nodes) { nodeTree.synchronizeFiles(syncNodes(nodes), true); }

			public void synToFiles(List<StoreTreeNode> nodes) { nodeTree.synchronizeFiles(syncNodes(nodes), false); }

			public void removeFile(List<StoreTreeNode> nodes) { nodeTree.removeFile(nodes); }

			public boolean rename(StoreTreeNode node, String name) { return nodeTree.rename(node, name); }

			public void paste(StoreTreeNode dirNode) { nodeTree.paste(dirNode); }

			public boolean isSynEnabled() { return nodeTree.isSynchronizedEnabled(); }
		};
		partTable = new PartitionTable() {
			private static final long serialVersionUID = 1L;

			public void select(StoreTreeNode node) { partTree.selectNode(node); partTree.showNode(node); }

			public void removeFile(List<StoreTreeNode> nodes) { partTree.removeFile(nodes); }

			public boolean rename(StoreTreeNode node, String name) { return partTree.rename(node, name); }

			public void paste(StoreTreeNode dirNode) { partTree.paste(dirNode); }
		};
		// A selection in either tree refreshes both tables.
		nodeTree.addTreeSelectionListener(e -> refreshTables());
		partTree.addTreeSelectionListener(e -> refreshTables());
		nodeTable.setFillsViewportHeight(true);
		partTable.setFillsViewportHeight(true);
		JTabbedPane tabs = new JTabbedPane();
		tabs.addTab(StoreConst.TITLE_NODE, split(nodeTree, nodeTable));
		tabs.addTab(StoreConst.TITLE_PART, split(partTree, partTable));
		getContentPane().add(tabs);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setSize(800, 500);
		setLocationRelativeTo(GV.appFrame);
		// Units must be in the tree before refreshAll asks nodeTree.getNodes for them.
		loadUnits();
		refreshAll();
	}

	private static JSplitPane split(JComponent tree, JComponent table) {
		JSplitPane sp = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(tree), new JScrollPane(table));
		sp.setDividerLocation(250);
		return sp;
	}

	/** The nodes to synchronize: the selected rows, else the active node; a unit stands for its partitions. */
	private List<StoreTreeNode> syncNodes(List<StoreTreeNode> nodes) {
		if (nodes == null) {
			StoreTreeNode node = nodeTree.getActiveNode();
			// No selection or the root selected gives null rather than an empty list.
			if (node == null || node.isRoot()) return null;
			nodes = new ArrayList<StoreTreeNode>();
			nodes.add(node);
		}
		List<StoreTreeNode> list = new ArrayList<StoreTreeNode>();
		for (StoreTreeNode node : nodes) {
			if (node.getType() != StoreTreeNode.TYPE_NODE) list.add(node);
			// A unit node is replaced by its children, so a unit with partitions 1 and 2 yields
			// those two partition nodes. For any other node the loop condition fails at once and
			// runs zero times.
			for (int i = 0; node.getType() == StoreTreeNode.TYPE_NODE && i < node.getChildCount(); i++) {
				list.add((StoreTreeNode) node.getChildAt(i));
			}
		}
		return list;
	}

	/** Asks every unit for its partitions and files and refreshes both trees. */
	public void refreshAll() {
		// Cleared in finally, so an exception cannot leave saving switched off.
		refreshing = true;
		try {
			LinkedHashMap<NodeInfo, List<FileInfo>> files = new LinkedHashMap<NodeInfo, List<FileInfo>>();
			LinkedHashMap<NodeInfo, List<Integer>> parts = new LinkedHashMap<NodeInfo, List<Integer>>();
			NodeInfo[] nodes = nodeTree.getNodes();
			for (int i = 0; nodes != null && i < nodes.length; i++) {
				NodeInfo ni = nodeTree.getNodeInfo(nodes[i]);
				// Empty lists go in first, so a unit that is not connected or fails still appears
				// with nothing under it. The LinkedHashMap keeps the tree's unit order.
				files.put(ni, new ArrayList<FileInfo>());
				parts.put(ni, new ArrayList<Integer>());
				if (!ni.isConnected()) continue;
				try {
					List<Integer> pl = PartitionUtil.listPartitions(ni.getHost(), ni.getPort());
					parts.put(ni, pl);
					// If listFiles throws, parts keeps the partitions while files stays empty for
					// that unit.
					files.put(ni, PartitionUtil.listFiles(ni.getHost(), ni.getPort(), pl, null));
				} catch (Exception e) {
					// The error is only logged, and the loop goes on to the next unit.
					Logger.error(ni + ": " + e.getMessage());
				}
			}
			nodeTree.refresh(files, parts);
			partTree.refresh(files, parts);
		} finally {
			refreshing = false;
		}
		// Placed after the finally block, so it is skipped when an exception escapes.
		refreshTables();
	}

	/** Holds off the refreshing of the tables while an operation runs; they refresh after it. */
	public void preventChange(boolean prevent) {
		preventing = prevent;
		// Switching prevention off triggers the refresh that was held back.
		if (!prevent) refreshTables();
	}

	/** Shows the children of each tree's selected node in its table, once the current event is done. */
	private void refreshTables() {
		SwingUtilities.invokeLater(() -> {
			// The flag is read when the task runs, not when it is queued.
			if (preventing) return;
			nodeTable.refresh(nodeTree.getActiveNode());
			partTable.refresh(partTree.getActiveNode(), partTree.getFileNodes());
		});
	}

	private static File configFile() {
		// The path is resolved by UnitServer.getAbsolutePath.
		return new File(UnitServer.getAbsolutePath(StoreConst.CONFIG_FILE));
	}

	private void loadUnits() {
		File f = configFile();
		// Without a saved file no units are added and no error is shown.
		if (!f.isFile()) return;
		refreshing = true;
		try {
			NodeList nl = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f).getElementsByTagName(StoreConst.NODE_UNIT);
			for (int i = 0; i < nl.getLength(); i++) {
				Element unit = (Element) nl.item(i);
				// Each unit element needs host and port children. A missing child or a non-numeric
				// port throws; the error is shown, and the units added before it stay in the tree.
				String port = unit.getElementsByTagName(StoreConst.NODE_PORT).item(0).getTextContent();
				nodeTree.addUnitNode(unit.getElementsByTagName(StoreConst.NODE_HOST).item(0).getTextContent().trim(), Integer.parseInt(port.trim()));
			}
		} catch (Exception e) {
			GM.showException(e);
		} finally {
			refreshing = false;
		}
	}

	private void saveUnits() {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element list = doc.createElement(StoreConst.NODE_UNIT_LIST);
			// Builds the nesting config, then unit list, then one unit per tree unit holding host
			// and port.
			doc.appendChild(doc.createElement(StoreConst.NODE_CONFIG)).appendChild(list);
			NodeInfo[] nodes = nodeTree.getNodes();
			for (int i = 0; nodes != null && i < nodes.length; i++) {
				Element unit = (Element) list.appendChild(doc.createElement(StoreConst.NODE_UNIT));
				unit.appendChild(doc.createElement(StoreConst.NODE_HOST)).setTextContent(nodes[i].getHost());
				unit.appendChild(doc.createElement(StoreConst.NODE_PORT)).setTextContent(String.valueOf(nodes[i].getPort()));
			}
			File f = configFile();
			// Creates the config folder on the first save.
			f.getParentFile().mkdirs();
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			t.transform(new DOMSource(doc), new StreamResult(f));
		} catch (Exception e) {
			// A failure is shown to the user and not rethrown, so the tree change still stands.
			GM.showException(e);
		}
	}
}
