/*
 * Servers are started once per class through a hidden constructor, each reading unit.xml from the
 * start.home it set, and the property is then pointed at a shared tmp folder that holds the
 * window's unitconfig.xml. Before each test the partition folders are reset to a fixed set of
 * files and a new window opens; after it, the window is disposed. Every window action goes through
 * edt, which runs it on the event thread while a watcher thread passes each new modal dialog to
 * answer, fed by fields and files and logging shown texts in msgs. Menu items are named by their
 * action code as text, so tests pick actions by number.
 */
package com.brirotec.ide.dfx.store;

import static org.junit.Assert.*;

import com.brirotec.ide.dfx.resources.IdeDfxMessage;
import com.brirotec.parallel.FileInfo;
import com.brirotec.parallel.PartitionUtil;
import com.brirotec.parallel.UnitClient;
import com.brirotec.parallel.UnitServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Constructor;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs of the file store window, done as a user does them, against two unit servers on
 * 127.0.0.1, checked on the partition folders.
 */
public class DialogStoreTest {
	/**
	 * tmp holds unitconfig.xml, scratch files and a third server home; u1 and u2 are the homes of
	 * the two class servers.
	 */
	static File tmp, u1, u2;
	static int p1, p2;
	/**
	 * Kept so restore can put back the global property that start and units overwrite.
	 */
	static String oldHome;
	DialogStore ds;
	/** What the next dialogs get: text for the fields of a form, files for a file chooser. */
	String[] fields;
	/**
	 * Files the next file chooser selects before approving.
	 */
	File[] files;
	/**
	 * Synchronized because answer adds on the event thread while the test thread reads the list.
	 */
	List<String> msgs = Collections.synchronizedList(new ArrayList<String>());

	@BeforeClass
	public static void startServers() throws Exception {
		oldHome = System.getProperty("start.home");
		tmp = Files.createTempDirectory("store").toFile();
		u1 = new File(tmp, "u1");
		u2 = new File(tmp, "u2");
		// Port 0 lets the system pick a port; freePort closes its socket so the server can bind
		// that number.
		p1 = freePort();
		p2 = freePort();
		// Each start sets start.home to its own home just before construction, so the server reads
		// that home's unit.xml.
		start(u1, p1);
		start(u2, p2);
	}

	@AfterClass
	public static void restore() {
		// clearProperty when there was no value, since System.setProperty throws on a null value.
		if (oldHome == null) System.clearProperty("start.home");
		else System.setProperty("start.home", oldHome);
	}

	static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** Starts a unit server whose home is the folder, with partitions 1 and 2 in it. */
	static UnitServer start(File home, int port) throws Exception {
		new File(home, "config").mkdirs();
		// Each server lists only itself as a unit and gives partitions 1 and 2 absolute paths p1
		// and p2 under its home.
		Files.write(new File(home, "config/unit.xml").toPath(), ("<Server><UnitList><Unit Host=\"127.0.0.1\" Port=\"" + port
				+ "\"/></UnitList><Partitions><Partition name=\"1\" path=\"" + new File(home, "p1") + "\"/><Partition name=\"2\" path=\""
				+ new File(home, "p2") + "\"/></Partitions></Server>").getBytes());
		System.setProperty("start.home", home.getPath());
		// A new instance per call, so two servers can run side by side in one process.
		Constructor<UnitServer> c = UnitServer.class.getDeclaredConstructor();
		c.setAccessible(true);
		UnitServer s = c.newInstance();
		new Thread(s).start();
		while (!s.isRunning()) Thread.sleep(20);
		return s;
	}

	@Before
	public void setUp() throws Exception {
		for (File u : new File[] { u1, u2 }) {
			for (String p : new String[] { "p1", "p2" }) {
				// Reverse path order deletes children before their parents, since a folder must be
				// empty to be deleted.
				if (new File(u, p).exists()) Files.walk(new File(u, p).toPath()).sorted(Collections.reverseOrder()).forEach(f -> f.toFile().delete());
			}
		}
		// Fixture: partition 1 holds a.txt on both units with different content (a1 and a2) plus
		// dir/b.txt on u1 only; partition 2 holds x.txt on u1 and c.txt on u2.
		write(u1, "p1/a.txt", "a1");
		write(u1, "p1/dir/b.txt", "b");
		write(u1, "p2/x.txt", "x");
		write(u2, "p1/a.txt", "a2");
		write(u2, "p2/c.txt", "c");
		units(p1, p2);
		open();
	}

	@After
	public void close() throws Exception {
		edt(() -> ds.dispose());
	}

	static void write(File unit, String path, String text) throws Exception {
		File f = new File(unit, path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes());
	}

	static String read(File unit, String path) throws Exception {
		File f = new File(unit, path);
		return f.exists() ? new String(Files.readAllBytes(f.toPath())) : null;
	}

	/** Writes the window's list of units. */
	void units(int... ports) throws Exception {
		// start.home is switched to tmp so the window reads unitconfig.xml there rather than from
		// a server home.
		System.setProperty("start.home", tmp.getPath());
		String s = "<Config><UnitList>";
		for (int p : ports) s += "<Unit><Host>127.0.0.1</Host><Port>" + p + "</Port></Unit>";
		write(tmp, "config/unitconfig.xml", s + "</UnitList></Config>");
	}

	void open() throws Exception {
		edt(() -> {
			ds = new DialogStore();
			ds.setVisible(true);
		});
	}

	/** Runs the action on the event thread, answering the dialogs it shows, and waits for the refreshes. */
	void edt(Runnable r) throws Exception {
		// seen starts with the windows already open, so only dialogs opened by r are answered;
		// Set.add is false for a repeat, so each dialog is answered once.
		Set<Window> seen = new HashSet<Window>(Arrays.asList(Window.getWindows()));
		// An array so the watcher lambda can see the flag change.
		boolean[] done = { false };
		Thread t = new Thread(() -> {
			while (!done[0]) {
				for (Window w : Window.getWindows()) {
					if (w instanceof Dialog && ((Dialog) w).isModal() && w.isShowing() && seen.add(w)) SwingUtilities.invokeLater(() -> answer(w));
				}
				try {
					Thread.sleep(30);
				} catch (InterruptedException e) {
				}
			}
		});
		t.start();
		try {
			// If r opens a modal dialog, this returns only after the watcher has answered it.
			SwingUtilities.invokeAndWait(r);
			// The empty task lets work that r queued, such as tree refreshes, finish before the
			// test reads anything.
			SwingUtilities.invokeAndWait(() -> {});
		} finally {
			done[0] = true;
			// Joined in finally so the watcher never outlives the call, even when r throws.
			t.join();
		}
	}

	/** Says yes to a question, fills a form and presses its first button, or chooses the files. */
	void answer(Window w) {
		JOptionPane op = find(w, JOptionPane.class);
		JFileChooser fc = find(w, JFileChooser.class);
		if (op != null) {
			msgs.add(String.valueOf(op.getMessage()));
			// YES closes a question as yes and also closes a plain message box.
			op.setValue(JOptionPane.YES_OPTION);
		} else if (fc != null) {
			fc.setSelectedFiles(files);
			fc.approveSelection();
		} else {
			List<Component> l = all(w);
			int i = 0;
			// Text fields are filled in component-tree order, so fields must hold at least as many
			// entries as the form has text fields.
			for (Component c : l) if (c instanceof JTextField) ((JTextField) c).setText(fields[i++]);
			// The first button in tree order is pressed and taken as the form's confirm button.
			for (Component c : l) if (c instanceof JButton) {
				((JButton) c).doClick();
				break;
			}
		}
	}

	/**
	 * Depth-first preorder list that includes c itself.
	 */
	static List<Component> all(Component c) {
		List<Component> l = new ArrayList<Component>();
		l.add(c);
		if (c instanceof Container) for (Component k : ((Container) c).getComponents()) l.addAll(all(k));
		return l;
	}

	static <T> T find(Component c, Class<T> type) {
		for (Component k : all(c)) if (type.isInstance(k)) return type.cast(k);
		return null;
	}

	static String msg(String key, Object... args) {
		return IdeDfxMessage.get().getMessage(key, args);
	}

	static StoreTreeNode child(StoreTreeNode n, String title) {
		for (int i = 0; i < n.getChildCount(); i++) {
			if (((StoreTreeNode) n.getChildAt(i)).getTitle().equals(title)) return (StoreTreeNode) n.getChildAt(i);
		}
		return null;
	}

	/** The node at the titles below the root of the unit tree. */
	StoreTreeNode node(String... titles) {
		StoreTreeNode n = ds.nodeTree.root;
		// A missing title makes the rest of the walk yield null instead of throwing.
		for (String t : titles) n = n == null ? null : child(n, t);
		return n;
	}

	StoreTreeNode part(String... titles) {
		StoreTreeNode n = ds.partTree.root;
		for (String t : titles) n = n == null ? null : child(n, t);
		return n;
	}

	static String unit(int port) {
		return "127.0.0.1:" + port;
	}

	/** Presses the item of the code in the menu that the tree shows for the node. */
	void menu(StoreTree tree, StoreTreeNode node, int code) throws Exception {
		edt(() -> {
			// Every menu item whose name equals the code in decimal is clicked.
			for (Component c : tree.getPopupMenu(node).getComponents()) {
				if (c instanceof JMenuItem && c.getName().equals(String.valueOf(code))) ((JMenuItem) c).doClick();
			}
		});
	}

	static int row(javax.swing.JTable t, String name) {
		// Column 1 holds the file name; returns -1 when no row has it.
		for (int i = 0; i < t.getRowCount(); i++) if (name.equals(t.getValueAt(i, 1))) return i;
		return -1;
	}

	@Test
	public void unitsAreAddedEditedStoppedDeletedAndKept() throws Exception {
		// The root's menu holds a single item, code 0, which adds a unit.
		JPopupMenu pm = ds.nodeTree.getPopupMenu(ds.nodeTree.root);
		assertEquals(1, pm.getComponentCount());
		assertTrue(((NodeInfo) node(unit(p1)).getUserObject()).isConnected());
		int p3 = freePort();
		// Nothing listens on p3, so the added unit shows as not connected.
		fields = new String[] { "127.0.0.1", "" + p3 };
		menu(ds.nodeTree, ds.nodeTree.root, 0);
		assertFalse(((NodeInfo) node(unit(p3)).getUserObject()).isConnected());
		int p4 = freePort();
		// start points start.home at u3, so the next line points it back at tmp for the window's
		// own config.
		UnitServer s3 = start(new File(tmp, "u3"), p4);
		System.setProperty("start.home", tmp.getPath());
		fields = new String[] { "127.0.0.1", "" + p4 };
		// Code 1 edits the p3 unit into p4, where a server now runs, so the node becomes
		// connected.
		menu(ds.nodeTree, node(unit(p3)), 1);
		assertTrue(((NodeInfo) node(unit(p4)).getUserObject()).isConnected());
		// Reopening checks the list was saved: p1, p2 and p4 make 3 children.
		close();
		open();
		assertEquals(3, ds.nodeTree.root.getChildCount());
		// Code 3 stops the unit's server; code 2 then removes the node and its port from
		// unitconfig.xml while p2 stays.
		menu(ds.nodeTree, node(unit(p4)), 3);
		assertFalse(s3.isRunning());
		assertFalse(((NodeInfo) node(unit(p4)).getUserObject()).isConnected());
		menu(ds.nodeTree, node(unit(p4)), 2);
		assertNull(node(unit(p4)));
		assertFalse(read(tmp, "config/unitconfig.xml").contains("" + p4));
		assertTrue(read(tmp, "config/unitconfig.xml").contains("" + p2));
	}

	@Test
	public void browseUnitsAndMergedPartitions() throws Exception {
		// right-clicking the partition table before a node is shown shows nothing and fails nowhere
		JTable t = ds.partTable;
		// A right click on the empty partition table before any selection.
		edt(() -> t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_CLICKED, 0, InputEvent.BUTTON3_DOWN_MASK, 5, 5, 1, false, MouseEvent.BUTTON3)));
		Calendar pm = Calendar.getInstance();
		// A fixed local time is stamped on both copies of a.txt, and the window is reopened so the
		// tables read it, letting the date column be compared as text.
		pm.set(2026, 0, 2, 15, 4, 5);
		new File(u1, "p1/a.txt").setLastModified(pm.getTimeInMillis());
		new File(u2, "p1/a.txt").setLastModified(pm.getTimeInMillis());
		close();
		open();
		edt(() -> ds.nodeTree.selectNode(node(unit(p1), "1")));
		// Partition 1 on u1 shows two rows, the folder dir in row 0 and a.txt in row 1.
		assertEquals(2, ds.nodeTable.getRowCount());
		assertEquals("dir", ds.nodeTable.getValueAt(0, 1));
		assertEquals("a.txt", ds.nodeTable.getValueAt(1, 1));
		assertEquals("2026/01/02 15:04:05", ds.nodeTable.getValueAt(1, 2));
		assertNotNull(node(unit(p1), "1", "dir", "b.txt"));
		// partition 2 holds x.txt on one unit and c.txt on the other: both show
		assertNotNull(part("2", "x.txt"));
		assertNotNull(part("2", "c.txt"));
		edt(() -> ds.partTree.selectNode(part("1")));
		assertEquals(5, ds.partTable.getColumnCount());
		int a = row(ds.partTable, "a.txt"), d = row(ds.partTable, "dir");
		assertEquals("2026/01/02 15:04:05", ds.partTable.getValueAt(a, 2));
		// Unit columns are found by their host:port title; TRUE in one marks the entry as present
		// on that unit, so dir is on u1 only.
		int c1 = ds.partTable.getColumnIndex(unit(p1)), c2 = ds.partTable.getColumnIndex(unit(p2));
		assertEquals(Boolean.TRUE, ds.partTable.data.getValueAt(a, c1));
		assertEquals(Boolean.TRUE, ds.partTable.data.getValueAt(a, c2));
		assertEquals(Boolean.TRUE, ds.partTable.data.getValueAt(d, c1));
		assertNotEquals(Boolean.TRUE, ds.partTable.data.getValueAt(d, c2));
	}

	@Test
	public void newFolderUploadRenameDelete() throws Exception {
		// Code 4 twice: the second new folder gets "(1)" after the default folder name.
		menu(ds.nodeTree, node(unit(p1), "1"), 4);
		menu(ds.nodeTree, node(unit(p1), "1"), 4);
		assertTrue(new File(u1, "p1/" + msg("nodetree.newfolder") + "(1)").isDirectory());
		File local = new File(tmp, "up.txt");
		write(tmp, "up.txt", "up");
		files = new File[] { local };
		// Code 5 uploads the chosen file into dir on disk and into the tree.
		menu(ds.nodeTree, node(unit(p1), "1", "dir"), 5);
		assertEquals("up", read(u1, "p1/dir/up.txt"));
		assertNotNull(node(unit(p1), "1", "dir", "up.txt"));
		edt(() -> ds.nodeTree.selectNode(node(unit(p1), "1")));
		int a = row(ds.nodeTable, "a.txt");
		// An empty name and the name of the existing dir are refused, logging two messages in
		// order; r.txt then renames the file on disk.
		edt(() -> ds.nodeTable.setValueAt("", a, 1));
		edt(() -> ds.nodeTable.setValueAt("dir", a, 1));
		assertEquals(Arrays.asList(msg("filetable.inputfilename"), msg("filetable.filenameexists", "dir")), msgs);
		edt(() -> ds.nodeTable.setValueAt("r.txt", a, 1));
		assertEquals("a1", read(u1, "p1/r.txt"));
		assertNull(read(u1, "p1/a.txt"));
		// Code 8 deletes the file from disk and its node from the tree.
		menu(ds.nodeTree, node(unit(p1), "1", "r.txt"), 8);
		assertNull(read(u1, "p1/r.txt"));
		assertNull(node(unit(p1), "1", "r.txt"));
	}

	@Test
	public void copyCutAndPaste() throws Exception {
		// Code 11 copies and code 12 pastes; a copy leaves the source in place.
		menu(ds.nodeTree, node(unit(p1), "1", "dir", "b.txt"), 11);
		menu(ds.nodeTree, node(unit(p1), "2"), 12);
		assertEquals("b", read(u1, "p2/b.txt"));
		assertEquals("b", read(u1, "p1/dir/b.txt"));
		// Code 10 cuts dir; pasting into its own parent is refused as samefile, into itself as
		// pastetochild, and into partition 2 moves it away from partition 1.
		menu(ds.nodeTree, node(unit(p1), "1", "dir"), 10);
		menu(ds.nodeTree, node(unit(p1), "1"), 12);
		menu(ds.nodeTree, node(unit(p1), "1", "dir"), 12);
		assertEquals(Arrays.asList(msg("nodetree.samefile"), msg("nodetree.pastetochild")), msgs);
		menu(ds.nodeTree, node(unit(p1), "2"), 12);
		assertEquals("b", read(u1, "p2/dir/b.txt"));
		assertFalse(new File(u1, "p1/dir").exists());
		assertNull(node(unit(p1), "1", "dir"));
		assertNotNull(node(unit(p1), "2", "dir", "b.txt"));
	}

	@Test
	public void pasteOverSameNameAsks() throws Exception {
		// An older dir/a.txt is added and the window reopened so the tree knows it.
		write(u1, "p1/dir/a.txt", "old");
		close();
		open();
		menu(ds.nodeTree, node(unit(p1), "1", "a.txt"), 11);
		menu(ds.nodeTree, node(unit(p1), "1", "dir"), 12);
		// Pasting over the same name asks once; answered yes, it overwrites with the source
		// content a1.
		assertEquals(Arrays.asList(msg("nodetree.pastefileexists")), msgs);
		assertEquals("a1", read(u1, "p1/dir/a.txt"));
	}

	@Test
	public void syncToAndFrom() throws Exception {
		// Code 7 on u1 partition 1 copies its files to the other unit, overwriting u2's a.txt;
		// code 6 on partition 2 fetches c.txt from the other unit.
		menu(ds.nodeTree, node(unit(p1), "1"), 7);
		assertEquals("a1", read(u2, "p1/a.txt"));
		assertEquals("b", read(u2, "p1/dir/b.txt"));
		menu(ds.nodeTree, node(unit(p1), "2"), 6);
		assertEquals("c", read(u1, "p2/c.txt"));
		assertNotNull(node(unit(p1), "2", "c.txt"));
		close();
		// With u1 as the only listed unit, both sync items are disabled.
		units(p1);
		open();
		for (Component c : ds.nodeTree.getPopupMenu(node(unit(p1), "1")).getComponents()) {
			if ("6".equals(c.getName()) || "7".equals(c.getName())) assertFalse(c.isEnabled());
		}
	}

	@Test
	public void partitionTreeActsOnEveryUnit() throws Exception {
		edt(() -> ds.partTree.selectNode(part("1")));
		int a = row(ds.partTable, "a.txt");
		// A rename in the partition table renames the file on each unit, each copy keeping its own
		// content.
		edt(() -> ds.partTable.setValueAt("z.txt", a, 1));
		assertEquals("a1", read(u1, "p1/z.txt"));
		assertEquals("a2", read(u2, "p1/z.txt"));
		// a name being edited when another node is selected renames nothing
		edt(() -> {
			ds.partTable.editCellAt(row(ds.partTable, "z.txt"), 1);
			((JTextField) ds.partTable.getEditorComponent()).setText("q.txt");
			ds.partTree.selectNode(part("2"));
		});
		assertNull(read(u1, "p2/q.txt"));
		assertNotNull(read(u1, "p1/z.txt"));
		// Copy, paste and delete from the partition tree act on both units.
		menu(ds.partTree, part("1", "z.txt"), StoreConst.ACTION_COPY);
		menu(ds.partTree, part("2"), StoreConst.ACTION_PASTE);
		assertEquals("a1", read(u1, "p2/z.txt"));
		assertEquals("a2", read(u2, "p2/z.txt"));
		menu(ds.partTree, part("1", "z.txt"), StoreConst.ACTION_DELETE);
		assertNull(read(u1, "p1/z.txt"));
		assertNull(read(u2, "p1/z.txt"));
		assertNull(part("1", "z.txt"));
		assertNotNull(part("2", "z.txt"));
		// Exactly one dialog message is logged over all these steps.
		assertTrue(msgs.toString(), msgs.size() == 1);
	}

	@Test
	public void cancelTask() throws Exception {
		edt(() -> ds.nodeTree.selectNode(node(unit(p1))));
		boolean[] r = { true };
		// Cancelling an unknown id returns false and shows a message naming it.
		edt(() -> r[0] = ds.nodeTree.cancelTask(999));
		assertFalse(r[0]);
		assertTrue(msgs.toString(), msgs.get(0).contains("999"));
		// a task that waits on a pipe runs until cancelled
		File fifo = new File(u1, "p2/fifo");
		// mkfifo needs a system with that command; reading a fifo blocks until something writes to
		// it, so the sync's getFiles task stays in the task list.
		new ProcessBuilder("mkfifo", fifo.getPath()).start().waitFor();
		Exception[] err = { null };
		Thread t = new Thread(() -> {
			try {
				// Runs on its own thread because the sync blocks on the fifo.
				PartitionUtil.syncTo("127.0.0.1", p1, new String[] { "127.0.0.1" }, new int[] { p2 }, Arrays.asList(2), Arrays.asList("fifo"));
			} catch (Exception e) {
				err[0] = e;
			}
		});
		t.start();
		Object id = null;
		// Busy-polls the unit's task list until a getFiles task shows; records are numbered from
		// 1, with the id in field 0 and the name in field 1.
		while (id == null) {
			com.brirotec.dm.Table tasks = new UnitClient("127.0.0.1", p1).getTaskList();
			for (int i = 1; i <= tasks.length(); i++) if ("getFiles".equals(tasks.getRecord(i)[1])) id = tasks.getRecord(i)[0];
		}
		Object taskId = id;
		edt(() -> r[0] = ds.nodeTree.cancelTask((Integer) taskId));
		assertTrue(r[0]);
		// Writing unblocks the reader so the cancelled sync ends; it then throws, and no fifo copy
		// reaches u2.
		Files.write(fifo.toPath(), "f".getBytes());
		t.join();
		assertNotNull(err[0]);
		assertNull(read(u2, "p2/fifo"));
	}

	@Test
	public void rules() {
		// FileInfo equality ignores the last argument but not the boolean.
		assertEquals(new FileInfo(1, "a/b", false, 1), new FileInfo(1, "a/b", false, 2));
		assertNotEquals(new FileInfo(1, "a/b", false, 1), new FileInfo(1, "a/b", true, 1));
		DialogNodeInfo d = new DialogNodeInfo();
		d.setExistNodes(Arrays.asList(new NodeInfo("h", 1)));
		// checkInput returns a message for a blank host, for port 0 and for a host:port already
		// listed, and null when the input passes.
		d.setNodeInfo(" ", 5);
		assertEquals(msg("dialognodeinfo.emptyhost"), d.checkInput());
		d.setNodeInfo("h", 0);
		assertEquals(msg("dialognodeinfo.badport"), d.checkInput());
		d.setNodeInfo("h", 1);
		assertEquals(msg("dialognodeinfo.exists", "h:1"), d.checkInput());
		d.setNodeInfo("h", 2);
		assertNull(d.checkInput());
		d.dispose();
	}
}
