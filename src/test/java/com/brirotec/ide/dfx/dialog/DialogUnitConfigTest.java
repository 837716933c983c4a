/*
 * Exercises the unit configuration dialog against a temporary home from UnitServerTest.makeHome,
 * which has one unit at port 8281, plus a config file holding a path list, main path, buffer size,
 * local port and log level. Each test works on a dialog built on the event thread, reads its
 * private controls through reflection, drives them, and checks either the controls or the files
 * under config. Message boxes are caught by polling open windows from the test thread while the
 * action runs later on the event thread, so a modal box never blocks the test. Setup skips every
 * test on a headless machine.
 */
package com.brirotec.ide.dfx.dialog;

import static org.junit.Assert.*;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

import com.brirotec.app.config.BrirotecConfig;
import com.brirotec.app.config.ConfigUtil;
import com.brirotec.common.MessageManager;
import com.brirotec.ide.common.dialog.DialogInputText;
import com.brirotec.ide.common.resources.IdeCommonMessage;
import com.brirotec.ide.common.swing.JComboBoxEx;
import com.brirotec.ide.common.swing.JTableEx;
import com.brirotec.parallel.UnitServerTest;
import com.brirotec.resources.EngineMessage;

public class DialogUnitConfigTest {
	/**
	 * Expected texts are looked up from the same message bundle the dialog uses, so comparisons
	 * hold whatever the locale.
	 */
	private MessageManager mm = IdeCommonMessage.get();
	private File home;
	private DialogUnitConfig d;

	@Before
	public void setUp() throws Exception {
		// Assume makes a headless run skip the test rather than fail it, since building the dialog
		// needs a display.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		// makeHome also sets start.home, so the dialog reads unit.xml from this folder; its single
		// port 8281 is the unit row checked later.
		home = UnitServerTest.makeHome(8281);
		BrirotecConfig c = new BrirotecConfig();
		c.setDfxPathList(Arrays.asList("a", "b"));
		c.setMainPath("m");
		c.setBufSize("64k");
		c.setLocalPort("1234");
		c.setLogLevel("WARN");
		// Written before open() so the dialog's constructor loads these values.
		ConfigUtil.write(new File(home, "config/brirotecConfig.xml").getPath(), c);
		open();
	}

	private void open() throws Exception {
		// invokeAndWait ensures d is assigned before setUp or a test goes on to read it.
		SwingUtilities.invokeAndWait(() -> d = new DialogUnitConfig());
	}

	/**
	 * Reads a private field of d by name; renaming the field in the dialog makes this throw
	 * NoSuchFieldException.
	 */
	private Object f(String name) throws Exception {
		Field fd = DialogUnitConfig.class.getDeclaredField(name);
		fd.setAccessible(true);
		return fd.get(d);
	}

	/** Runs r on the event thread and returns the message it showed, closing the message box. */
	private String shown(Runnable r) throws Exception {
		// invokeLater rather than invokeAndWait, because r may open a modal box that holds the
		// event thread until it is disposed below.
		SwingUtilities.invokeLater(r);
		String msg = null;
		// Polls every 50 ms for at most 600 rounds, about 30 seconds, and returns null if no box
		// ever showed.
		for (int i = 0; i < 600 && msg == null; i++) {
			Thread.sleep(50);
			for (Window w : Window.getWindows()) {
				// Only a dialog whose first content component is a JOptionPane counts, so the
				// config dialog and file choosers are passed over.
				if (w.isShowing() && w instanceof JDialog && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
					msg = String.valueOf(((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).getMessage());
					w.dispose();
				}
			}
		}
		// The empty task waits until r and whatever it queued have finished after the box closed,
		// so later asserts see the final state.
		SwingUtilities.invokeAndWait(() -> {});
		return msg;
	}

	private String verify(String field, String text) throws Exception {
		JTextField tf = (JTextField) f(field);
		return shown(() -> {
			tf.setText(text);
			// The verifier must refuse the text and show its message; if it accepted, no box
			// appears and shown returns null, failing the caller's comparison.
			assertFalse(tf.getInputVerifier().verify(tf));
		});
	}

	@Test
	public void fillsFromConfigFilesAndOkWritesThem() throws Exception {
		// The two path entries come back joined with ';': "a","b" becomes "a;b".
		assertEquals("a;b", ((JTextField) f("dfxPathField")).getText());
		assertEquals("1234", ((JTextField) f("localPortField")).getText());
		assertEquals("64k", ((JTextField) f("fileBufferField")).getText());
		assertEquals("WARN", ((JComboBoxEx) f("logLevelCombo")).x_getSelectedItem());
		JTableEx units = (JTableEx) f("unitTable"), parts = (JTableEx) f("partTable");
		// Unit rows hold the host in column 1 and the port in column 2, taken from makeHome's
		// unit.xml.
		assertEquals("127.0.0.1", units.data.getValueAt(0, 1));
		assertEquals("8281", units.data.getValueAt(0, 2));
		assertEquals("p1", parts.data.getValueAt(0, 2));

		((JTextField) f("mainPathField")).setText("n");
		units.data.setValueAt("8282", 0, 2);
		// onOk writes both files; reopening then shows the edited port 8282 read back from
		// unit.xml and the unchanged path list.
		SwingUtilities.invokeAndWait(() -> d.onOk(null));
		assertEquals("n", ConfigUtil.load(new File(home, "config/brirotecConfig.xml").getPath(), (byte) 1, false).getMainPath());
		open();
		assertEquals("8282", ((JTableEx) f("unitTable")).data.getValueAt(0, 2));
		assertEquals("a;b", ((JTextField) f("dfxPathField")).getText());
	}

	@Test
	public void missingLoggerFileAndBadNumbersKeepTheRest() throws Exception {
		// unit.xml is replaced with a logger file that does not exist, a second unit with a
		// non-numeric port and a non-numeric tempTimeout, so the dialog must still load both units
		// and the partition.
		Files.write(new File(home, "config/unit.xml").toPath(), ("<Server><UnitList loggerProperties=\"none.properties\">"
				+ "<Unit Host=\"127.0.0.1\" Port=\"8281\"/><Unit Host=\"h\" Port=\"x\"/></UnitList><tempTimeout>x</tempTimeout>"
				+ "<Partitions><Partition name=\"1\" path=\"p1\"/></Partitions></Server>").getBytes());
		open();
		JTableEx units = (JTableEx) f("unitTable");
		assertEquals(2, units.getRowCount());
		assertEquals("8281", units.data.getValueAt(0, 2));
		assertEquals("h", units.data.getValueAt(1, 1));
		assertEquals("p1", ((JTableEx) f("partTable")).data.getValueAt(0, 2));
	}

	@Test
	public void rowsAndRefusals() throws Exception {
		JTableEx units = (JTableEx) f("unitTable"), parts = (JTableEx) f("partTable");
		// Clicks run on the event thread; each add button appends one row (1 to 2) and each delete
		// button removes one (2 to 1).
		SwingUtilities.invokeAndWait(() -> {
			try {
				((JButton) f("unitAddButton")).doClick();
				((JButton) f("partAddButton")).doClick();
				assertEquals(2, units.getRowCount());
				assertEquals(2, parts.getRowCount());
				((JButton) f("partDeleteButton")).doClick();
				assertEquals(1, parts.getRowCount());
				((JButton) f("unitDeleteButton")).doClick();
				assertEquals(1, units.getRowCount());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// A non-numeric port makes onOk refuse with a message that names the text.
		units.data.setValueAt("abc", 0, 2);
		assertEquals("Invalid port: abc", shown(() -> d.onOk(null)));
		// An empty buffer and a non-numeric one give different messages, and the local port has
		// its own.
		assertEquals(mm.getMessage("dialogoptions.emptyfilebuffer"), verify("fileBufferField", ""));
		assertEquals(mm.getMessage("dialogoptions.invalidfilebuffer"), verify("fileBufferField", "abc"));
		assertEquals(mm.getMessage("dialogoptions.localport"), verify("localPortField", "x"));
	}

	@Test
	public void spinnersKeepCallxUnderNodeUnderLimit() throws Exception {
		JSpinner node = (JSpinner) f("spinNodeParallel"), callx = (JSpinner) f("spinCallxParallel");
		// Setting 3 is refused with errornodemax carrying 1 and the spinner stays at 1; a callx
		// value of 2 above that node value of 1 is then refused with tasklimitmax and left at 1.
		assertEquals(mm.getMessage("dialogoptions.errornodemax", 1), shown(() -> node.setValue(3)));
		assertEquals(1, node.getValue());
		assertEquals(mm.getMessage("dialogoptions.tasklimitmax"), shown(() -> callx.setValue(2)));
		assertEquals(1, callx.getValue());
	}

	private String read(String n) throws Exception {
		return new String(Files.readAllBytes(new File(home, "config/" + n).toPath()));
	}

	@Test
	public void licenceRefusedAndCancelWritesNothing() throws Exception {
		File lic = new File(home, "x.lic");
		// A one-byte file is not accepted as a licence, so onOk shows license.refused and the
		// dialog stays open.
		Files.write(lic.toPath(), new byte[1]);
		// pack makes the dialog displayable, so isDisplayable can tell an open dialog from one
		// that cancel disposed.
		SwingUtilities.invokeAndWait(d::pack);
		((JTextField) f("licenseField")).setText(lic.getPath());
		assertEquals(EngineMessage.get().getMessage("license.refused", 1), shown(() -> d.onOk(null)));
		assertTrue(d.isDisplayable());
		// Snapshots both files so the cancel below can be checked as writing nothing.
		String c = read("brirotecConfig.xml"), u = read("unit.xml");
		((JTextField) f("mainPathField")).setText("changed");
		((JTableEx) f("unitTable")).data.setValueAt("9", 0, 2);
		SwingUtilities.invokeAndWait(((JButton) f("cancelButton"))::doClick);
		assertFalse(d.isDisplayable());
		assertEquals(c, read("brirotecConfig.xml"));
		assertEquals(u, read("unit.xml"));
	}

	/** Presses the button, answering the dialog it opens with a. */
	private void press(String button, Consumer<JDialog> a) throws Exception {
		// The watcher starts before the click because doClick opens a modal dialog, and
		// invokeAndWait returns only once that dialog is answered; it polls 600 times at 100 ms.
		new Thread(() -> {
			for (int i = 0; i < 600; i++) {
				for (Window w : Window.getWindows()) {
					// The config dialog itself is never made visible here, so the first showing
					// JDialog is the one the button opened.
					if (w.isShowing() && w instanceof JDialog) {
						SwingUtilities.invokeLater(() -> a.accept((JDialog) w));
						return;
					}
				}
				try { Thread.sleep(100); } catch (InterruptedException e) { return; }
			}
		}).start();
		SwingUtilities.invokeAndWait(((JButton) f(button))::doClick);
	}

	/**
	 * Answers a file chooser as a user would: select f, then approve.
	 */
	private static Consumer<JDialog> pick(File f) {
		return w -> {
			JFileChooser c = (JFileChooser) w.getContentPane().getComponent(0);
			c.setSelectedFile(f);
			c.approveSelection();
		};
	}

	@Test(timeout = 60000)
	public void pathButtonsFillFields() throws Exception {
		File dir = new File(home, "config"), lic = new File(home, "x.lic");
		press("dfxPathSelectButton", pick(dir));
		// A chosen folder is appended after the existing list with ';'.
		assertEquals("a;b;" + dir.getAbsolutePath(), ((JTextField) f("dfxPathField")).getText());
		press("mainPathSelectButton", pick(dir));
		assertEquals(dir.getAbsolutePath(), ((JTextField) f("mainPathField")).getText());
		// The temp path is typed into the text dialog and confirmed with its default button.
		press("tempPathEditButton", w -> {
			((DialogInputText) w).setText("t2");
			w.getRootPane().getDefaultButton().doClick();
		});
		assertEquals("t2", ((JTextField) f("tempPathField")).getText());
		press("logPropSelectButton", pick(new File(dir, "log.properties")));
		// The log properties path is stored relative to the config folder with a leading
		// separator: config/log.properties becomes separator + "log.properties".
		assertEquals(File.separator + "log.properties", ((JTextField) f("logPropField")).getText());
		press("licenseSelectButton", pick(lic));
		assertEquals(lic.getAbsolutePath(), ((JTextField) f("licenseField")).getText());
	}
}
