package com.brirotec.ide.common;

import javax.swing.JFrame;

import com.brirotec.dm.Sequence;

/**
 * The main window of an IDE, and its licence calls.
 */
public class AppFrame extends JFrame {
	private static final long serialVersionUID = 1L;

	/** Reads the licence file of a product (Sequence refuses every licence). */
	public static void loadLicenseFile(String file, byte product) throws Exception {
		Sequence.readLicense(product, file);
	}

	/** Checks that the licence of a product has not expired. */
	public static void checkLicense(byte product) {
		Sequence.checkExpiration(product);
	}
}
