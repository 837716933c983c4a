/*
 * Replaces System.out and System.err with one auto-flushing stream whose bytes are appended to the
 * given text area, keeping the caret at the end.
 */
package com.brirotec.ide.common;

import java.io.OutputStream;
import java.io.PrintStream;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Sends System.out and System.err into a text area.
 */
public class Console {
	public Console(final JTextArea area) {
		PrintStream ps = new PrintStream(new OutputStream() {
			private StringBuffer buf = new StringBuffer();

			public void write(int b) {
				write(new byte[] { (byte) b }, 0, 1);
			}

			// Each chunk is decoded with the platform charset and appended later on the Swing
			// event thread, since output can come from any thread.
			public synchronized void write(byte[] b, int off, int len) {
				final String s = new String(b, off, len);
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						area.append(s);
						area.setCaretPosition(area.getDocument().getLength());
					}
				});
			}
		}, true);
		System.setOut(ps);
		System.setErr(ps);
	}
}
