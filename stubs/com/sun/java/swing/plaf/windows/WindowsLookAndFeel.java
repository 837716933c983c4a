package com.sun.java.swing.plaf.windows;

import javax.swing.plaf.basic.BasicLookAndFeel;

/**
 * Stands in for the JDK's Windows look and feel, which a Linux JDK lacks: it reports itself
 * unsupported, so UIManager.setLookAndFeel throws UnsupportedLookAndFeelException as on any
 * system that is not Windows.
 */
public class WindowsLookAndFeel extends BasicLookAndFeel {
	private static final long serialVersionUID = 1L;

	public String getName() { return "Windows"; }
	public String getID() { return "Windows"; }
	public String getDescription() { return "Stand-in for the Windows look and feel"; }
	public boolean isNativeLookAndFeel() { return false; }
	public boolean isSupportedLookAndFeel() { return false; }
}
