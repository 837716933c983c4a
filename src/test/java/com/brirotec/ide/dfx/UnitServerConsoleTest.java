/*
 * Drives the unit server console through its buttons on the Swing event thread, and is skipped
 * where no display exists. One test starts, resets and stops the server twice on the same free
 * port, checking the title, the button states and the socket. The other test checks that
 * System.out appears in the console and that Copy and Clean work.
 */
package com.brirotec.ide.dfx;

import static org.junit.Assert.*;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.net.ServerSocket;
import java.net.Socket;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

import com.brirotec.dm.Env;
import com.brirotec.dm.Param;
import com.brirotec.parallel.UnitServerTest;

public class UnitServerConsoleTest {
	private UnitServerConsole usc;

	private void click(final JButton b) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				b.doClick();
			}
		});
	}

	@Test
	public void startResetStopAndStartAgain() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		// The home is made with this free port, so the started server listens on it and shows it
		// in the title.
		int port = UnitServerTest.freePort();
		UnitServerTest.makeHome(port);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				usc = new UnitServerConsole();
			}
		});
		for (int round = 0; round < 2; round++) {
			click(usc.jBStart);
			// The server starts in the background, so the test waits before checking its state.
			Thread.sleep(2500);
			assertEquals("UnitServer 127.0.0.1 : " + port, usc.getTitle());
			assertFalse(usc.jBStart.isEnabled());
			assertTrue(usc.jBReset.isEnabled() && usc.jBStop.isEnabled());
			assertFalse(usc.jBQuit.isEnabled());
			// Connecting succeeds only if the server is listening on the port.
			new Socket("127.0.0.1", port).close();

			Env.getParamList().add(new Param("p", 0, "v"));
			click(usc.jBReset);
			// Reset is expected to empty the Env parameter list while the server keeps running.
			assertEquals(0, Env.getParamList().count());
			assertTrue(usc.server.isRunning());

			click(usc.jBStop);
			Thread.sleep(300);
			assertFalse(usc.server.isRunning());
			assertTrue(usc.jBStart.isEnabled() && usc.jBQuit.isEnabled());
			// Binding succeeds only once the stopped server has released the port, which the
			// second round needs in order to start on it again.
			new ServerSocket(port).close();
		}
	}

	@Test
	public void consoleCopyClean() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				usc = new UnitServerConsole();
			}
		});
		System.out.println("hello console");
		// Output printed after the console exists is expected to appear in its text after a short
		// wait.
		Thread.sleep(300);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				assertTrue(usc.getText().contains("hello console"));
				usc.setText("copied");
				usc.jBCopy.doClick();
			}
		});
		assertEquals("copied", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
		click(usc.jBClean);
		assertEquals("", usc.getText());
	}
}
