/*
 * Checks the options dialog, which is filled from static ConfigOptions fields, the logger level
 * and GV.config, and writes them back on OK. init points start.home at a temp folder and gives
 * GV.config a fresh config shared by all tests, so each test sets the static values it depends on.
 * Dialogs are built on the test thread and read through reflection. A modal chooser or message box
 * is answered by a polling thread started before the call that opens it.
 */
package com.brirotec.ide.gex.dialog;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.function.Consumer;

import javax.swing.*;

import org.junit.BeforeClass;
import org.junit.Test;

import com.brirotec.app.config.BrirotecConfig;
import com.brirotec.common.Logger;
import com.brirotec.ide.common.ConfigOptions;
import com.brirotec.ide.common.GM;
import com.brirotec.ide.common.GV;
import com.brirotec.ide.common.swing.JComboBoxEx;
import com.brirotec.ide.manager.DialogScanLicense;

/** Jobs of the options dialog; runs under a display (Xvfb). */
public class DialogOptionsTest {
	/**
	 * One temp home shared by all tests; saved files accumulate there across them.
	 */
	static File home;

	@BeforeClass
	public static void init() throws Exception {
		home = Files.createTempDirectory("opt").toFile();
		System.setProperty("start.home", home.getPath());
		GV.config = new BrirotecConfig();
	}

	@SuppressWarnings("unchecked")
	static <T> T f(DialogOptions d, String n) throws Exception {
		Field x = DialogOptions.class.getDeclaredField(n);
		x.setAccessible(true);
		return (T) x.get(d);
	}

	static String text(DialogOptions d, String n) throws Exception {
		return ((JTextField) f(d, n)).getText();
	}

	static String read(String rel) throws Exception {
		// A missing file reads as an empty string so the contains checks do not throw.
		File x = new File(GM.getAbsolutePath(rel));
		return x.exists() ? new String(Files.readAllBytes(x.toPath()), "UTF-8") : "";
	}

	/**
	 * Depth-first search that returns c itself when it matches.
	 */
	static Component find(Container c, Class<?> k) {
		if (k.isInstance(c)) return c;
		for (Component x : c.getComponents()) {
			Component r = x instanceof Container ? find((Container) x, k) : null;
			if (r != null) return r;
		}
		return null;
	}

	/** Acts on the first shown component of class k on the event thread, once it is shown. */
	@SuppressWarnings("unchecked")
	static <T> void later(Class<T> k, Consumer<T> a) {
		// Polls 600 times at 100 ms and runs a on the event thread for the first match, then
		// stops.
		new Thread(() -> {
			for (int i = 0; i < 600; i++) {
				for (Window w : Window.getWindows()) {
					Component c = w.isShowing() ? find(w, k) : null;
					if (c != null) {
						SwingUtilities.invokeLater(() -> a.accept((T) c));
						return;
					}
				}
				try { Thread.sleep(100); } catch (InterruptedException e) { return; }
			}
		}).start();
	}

	@Test
	public void opensFilledFromOptions() throws Exception {
		ConfigOptions.bAutoBackup = true;
		ConfigOptions.sLogFileName = "a.log";
		ConfigOptions.sPaths = "p1";
		ConfigOptions.sDateFormat = "yyyyMMdd";
		ConfigOptions.sDefCharsetName = "UTF-8";
		ConfigOptions.iDBRecordCount = 7;
		ConfigOptions.iConnectTimeout = 20;
		// The licence file name is taken from GV.config, not from ConfigOptions.
		GV.config.setRalbetixLicense("x.lic");
		Logger.setLevel(Logger.WARN);
		DialogOptions d = new DialogOptions();
		assertTrue(((JCheckBox) f(d, "autoBackupCheck")).isSelected());
		assertEquals("a.log", text(d, "logFileField"));
		assertEquals("p1", text(d, "pathField"));
		assertEquals("x.lic", text(d, "licenseField"));
		assertEquals("yyyyMMdd", d.dateFormatBox.getSelectedItem());
		assertEquals("UTF-8", d.defCharsetBox.getSelectedItem());
		assertEquals(7, d.dbRecordCountSpinner.getValue());
		assertEquals(20, ((JSpinner) f(d, "connectTimeoutSpinner")).getValue());
		assertEquals(Logger.WARN, ((JComboBoxEx) f(d, "logLevelBox")).x_getSelectedItem());
		// The font box starts on the font held in ConfigOptions.
		assertEquals(ConfigOptions.sFontName, d.fontNameBox.getSelectedItem());
		assertNotNull(((JComboBoxEx) f(d, "lookAndFeelBox")).x_getSelectedItem());
		assertNotNull(d.localeBox.x_getSelectedItem());
	}

	@Test
	public void okSavesAndReopens() throws Exception {
		GV.config.setRalbetixLicense(null);
		DialogOptions d = new DialogOptions();
		((JCheckBox) f(d, "autoBackupCheck")).setSelected(false);
		((JComboBoxEx) f(d, "logLevelBox")).x_setSelectedCodeItem(Logger.ERROR);
		((JTextField) f(d, "pathField")).setText("q;r");
		d.dbRecordCountSpinner.setValue(9);
		d.dateTimeFormatBox.setSelectedItem("yyyyMMddHHmmss");
		// onOk applies the values to ConfigOptions and the logger and writes ConfigOptions.FILE
		// and the config xml; a new dialog then reads the saved paths back.
		d.onOk(null);
		assertEquals(Boolean.FALSE, ConfigOptions.bAutoBackup);
		assertEquals("q;r", ConfigOptions.sPaths);
		assertEquals(9, ConfigOptions.iDBRecordCount);
		assertEquals("yyyyMMddHHmmss", ConfigOptions.sDateTimeFormat);
		assertEquals(Logger.ERROR, Logger.getLevelName(Logger.getLevel()));
		assertTrue(read(ConfigOptions.FILE).contains("sPaths=q;r"));
		assertFalse(read("config/brirotecConfig.xml").isEmpty());
		assertEquals("q;r", text(new DialogOptions(), "pathField"));
		// Puts the level back so later tests see the default.
		Logger.setLevel(Logger.INFO);
	}

	@Test
	public void licenceRefusedKeepsOldOne() throws Exception {
		GV.config.setRalbetixLicense(null);
		File lic = new File(home, "new.lic");
		// A one-byte licence is refused: onOk shows the error, selects tab 1 and leaves GV.config,
		// the saved file and the open dialog as they were.
		Files.write(lic.toPath(), new byte[] { 1 });
		DialogOptions d = new DialogOptions();
		d.pack();
		((JTextField) f(d, "licenseField")).setText(lic.getPath());
		String[] msg = new String[1];
		// Registered before onOk because the message box blocks onOk until the watcher disposes
		// it.
		later(JOptionPane.class, p -> {
			msg[0] = (String) p.getMessage();
			SwingUtilities.getWindowAncestor(p).dispose();
		});
		d.onOk(null);
		assertTrue(msg[0], msg[0].startsWith("Licence error"));
		assertEquals(1, ((JTabbedPane) f(d, "tabbedPane")).getSelectedIndex());
		assertNull(GV.config.getRalbetixLicense());
		assertFalse(read("config/brirotecConfig.xml").contains("new.lic"));
		assertTrue(d.isDisplayable());
	}

	@Test
	public void selectorsFillFields() throws Exception {
		DialogOptions d = new DialogOptions();
		File log = new File(home, "x.log");
		later(JFileChooser.class, c -> { c.setSelectedFile(log); c.approveSelection(); });
		d.onSelectLogFile(null);
		assertEquals(log.getAbsolutePath(), text(d, "logFileField"));
		((JTextField) f(d, "pathField")).setText("a");
		later(JFileChooser.class, c -> { c.setSelectedFile(home); c.approveSelection(); });
		d.onSelectPath(null);
		// A chosen folder is appended after the existing path with ';'.
		assertEquals("a;" + home.getAbsolutePath(), text(d, "pathField"));
		// The licence scan dialog is answered by typing into its first text field and pressing its
		// default button.
		later(DialogScanLicense.class, s -> {
			((JTextField) find(s, JTextField.class)).setText("z.lic");
			s.getRootPane().getDefaultButton().doClick();
		});
		((JButton) f(d, "setLicenseButton")).doClick();
		assertEquals("z.lic", text(d, "licenseField"));
	}

	@Test
	public void cancelAndCloseSaveNothing() throws Exception {
		// Saving first gives a baseline file, so cancel and window close can both be checked as
		// writing nothing.
		ConfigOptions.save();
		String before = read(ConfigOptions.FILE), paths = ConfigOptions.sPaths;
		DialogOptions d = new DialogOptions();
		((JTextField) f(d, "pathField")).setText("changed");
		d.onCancel(null);
		DialogOptions d2 = new DialogOptions();
		// pack makes the dialog displayable, so the closing event can be seen to dispose it.
		d2.pack();
		((JTextField) f(d2, "pathField")).setText("changed");
		d2.dispatchEvent(new WindowEvent(d2, WindowEvent.WINDOW_CLOSING));
		assertFalse(d2.isDisplayable());
		assertEquals(paths, ConfigOptions.sPaths);
		assertEquals(before, read(ConfigOptions.FILE));
	}
}
