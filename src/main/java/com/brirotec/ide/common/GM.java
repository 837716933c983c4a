package com.brirotec.ide.common;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.RootPaneContainer;
import javax.swing.filechooser.FileNameExtensionFilter;

import com.brirotec.parallel.UnitServer;

/**
 * Global methods of the IDE.
 */
public class GM {
	private static HashMap<String, Dimension> dims = new HashMap<String, Dimension>();

	/**
	 * Loads an image from the class path, the path with or without its leading "/". Missing art
	 * gives a blank placeholder image named after the file.
	 */
	public static ImageIcon getImageIcon(String path) {
		String p = path.startsWith("/") ? path.substring(1) : path;
		URL url = GM.class.getClassLoader().getResource(p);
		if (url != null) {
			return new ImageIcon(url);
		}
		return new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), p);
	}

	/** Makes ok the default button of the window and lets Escape press cancel. */
	public static void setDialogDefaultButton(RootPaneContainer w, JButton ok, final JButton cancel) {
		w.getRootPane().setDefaultButton(ok);
		w.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "x_cancel");
		w.getRootPane().getActionMap().put("x_cancel", new AbstractAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				cancel.doClick();
			}
		});
	}

	/** Prints the exception and shows its message. */
	public static void showException(Throwable t) {
		t.printStackTrace();
		String msg = t.getMessage();
		JOptionPane.showMessageDialog(GV.appFrame, msg == null ? t.toString() : msg, null, JOptionPane.ERROR_MESSAGE);
	}

	/** Lets the user choose a file with the extension (any file when empty); null when cancelled. */
	public static File dialogSelectFile(String ext) {
		File[] fs = x_select(ext, false, false);
		return fs == null ? null : fs[0];
	}

	/** Lets the user choose files with the extension (any when empty); null when cancelled. */
	public static File[] dialogSelectFiles(String ext) {
		return x_select(ext, true, false);
	}

	/** Lets the user choose a folder starting at startDir; null when cancelled. */
	public static String dialogSelectDirectory(String startDir) {
		GV.lastDirectory = startDir == null ? GV.lastDirectory : startDir;
		File[] fs = x_select(null, false, true);
		return fs == null ? null : fs[0].getAbsolutePath();
	}

	private static File[] x_select(String ext, boolean multi, boolean dir) {
		JFileChooser fc = new JFileChooser(GV.lastDirectory);
		fc.setMultiSelectionEnabled(multi);
		if (dir) {
			fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		} else if (ext != null && ext.length() > 0) {
			fc.setFileFilter(new FileNameExtensionFilter("*." + ext, ext));
		}
		if (fc.showOpenDialog(GV.appFrame) != JFileChooser.APPROVE_OPTION) {
			return null;
		}
		File[] fs = multi ? fc.getSelectedFiles() : new File[] { fc.getSelectedFile() };
		GV.lastDirectory = fc.getCurrentDirectory().getAbsolutePath();
		return fs;
	}

	/** Constraints of a cell of a GridBagLayout, 1-based, not filled. */
	public static GridBagConstraints getGBC(int row, int col) {
		return getGBC(row, col, false, false);
	}

	public static GridBagConstraints getGBC(int row, int col, boolean hFill) {
		return getGBC(row, col, hFill, false);
	}

	/** Constraints of a cell of a GridBagLayout, 1-based; a filled direction takes extra space. */
	public static GridBagConstraints getGBC(int row, int col, boolean hFill, boolean vFill) {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridy = row - 1;
		gbc.gridx = col - 1;
		gbc.weightx = hFill ? 1 : 0;
		gbc.weighty = vFill ? 1 : 0;
		gbc.fill = hFill ? (vFill ? GridBagConstraints.BOTH : GridBagConstraints.HORIZONTAL)
				: (vFill ? GridBagConstraints.VERTICAL : GridBagConstraints.NONE);
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(3, 3, 3, 3);
		return gbc;
	}

	/** Remembers the size of the window for this session. */
	public static void setWindowDimension(Window w) {
		dims.put(w.getClass().getName(), w.getSize());
	}

	/** Returns 0 on Windows, 1 elsewhere. */
	public static int getOperationSytem() {
		return System.getProperty("os.name").toLowerCase().startsWith("windows") ? 0 : 1;
	}

	/** Returns the absolute path of a path under the home (start.home, else the working folder). */
	public static String getAbsolutePath(String path) {
		return UnitServer.getAbsolutePath(path);
	}

	/** The names of the installed font families. */
	public static String[] getFontNames() {
		return java.awt.GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
	}

	/** The codes of the languages: 0 simplified Chinese, 4 English. */
	public static java.util.Vector<Byte> getCodeLocale() {
		return new java.util.Vector<Byte>(java.util.Arrays.asList((byte) 0, (byte) 4));
	}

	/** The names of the languages of getCodeLocale, each in its own language. */
	public static java.util.Vector<String> getDispLocale() {
		java.util.Vector<String> v = new java.util.Vector<String>();
		for (java.util.Locale l : new java.util.Locale[] { java.util.Locale.SIMPLIFIED_CHINESE, java.util.Locale.ENGLISH }) {
			v.add(l.getDisplayName(l));
		}
		return v;
	}
}
