/*
 * Starts the unit server singleton against temporary homes built by makeHome and checks which port
 * it takes, what it answers, and how it resolves partition and logger paths. makeHome is public so
 * the dialog test can build the same home. The server runs on its own thread and is terminated
 * after each test, and tests reset the statics they change so later ones start clean.
 */
package com.brirotec.parallel;

import static org.junit.Assert.*;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import com.brirotec.app.config.BrirotecConfig;
import com.brirotec.app.config.ConfigUtil;
import com.brirotec.dm.Env;
import com.brirotec.dm.Table;
import com.brirotec.ide.common.UnitConfig;
import com.brirotec.parallel.UnitContext.UnitInfo;

public class UnitServerTest {
	private UnitServer server;

	/** Makes a home whose unit.xml names 127.0.0.1 at the ports, sets start.home to it. */
	public static File makeHome(int... ports) throws Exception {
		File home = Files.createTempDirectory("home").toFile();
		new File(home, "config").mkdirs();
		UnitConfig uc = new UnitConfig();
		List<UnitInfo> units = new ArrayList<UnitInfo>();
		for (int p : ports) {
			UnitInfo ui = new UnitInfo();
			ui.setHost("127.0.0.1");
			ui.setPort(p);
			// Every unit gets node task 2 and callx task 1, and partition 1 gets the relative path
			// p1.
			ui.setNodeTask(2);
			ui.setCallxTask(1);
			units.add(ui);
		}
		uc.setUnitList(units);
		List<String[]> parts = new ArrayList<String[]>();
		parts.add(new String[] { "1", "p1" });
		uc.setPartList(parts);
		ConfigUtil.writeUnitConfig(new File(home, "config/unit.xml").getPath(), uc);
		// start.home is set last so the server and dialogs read this unit.xml.
		System.setProperty("start.home", home.getPath());
		return home;
	}

	public static int freePort() throws Exception {
		try (ServerSocket ss = new ServerSocket(0)) {
			return ss.getLocalPort();
		}
	}

	static UnitServer start() throws Exception {
		// Waits at most 100 rounds of 20 ms, about 2 seconds, and returns even if not running so
		// the test can assert on it.
		UnitServer s = UnitServer.getInstance();
		new Thread(s).start();
		for (int i = 0; i < 100 && !s.isRunning(); i++) {
			Thread.sleep(20);
		}
		return s;
	}

	@After
	public void stop() {
		if (server != null) {
			server.terminate();
		}
	}

	@Test
	public void listensOnFirstFreeUnitAndAnswers() throws Exception {
		int busy = freePort(), free = freePort();
		// The first port is held on loopback, so the server has to skip that unit and take the
		// next one.
		try (ServerSocket taken = new ServerSocket(busy, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
			makeHome(busy, free);
			server = start();
			assertTrue(server.isRunning());
			assertEquals(free, Env.getLocalPort());
			UnitClient c = new UnitClient("127.0.0.1", free);
			Table t = c.getTaskList();
			// The only task listed is the getTaskList call itself.
			assertEquals(1, t.length());
			assertEquals("getTaskList", t.getRecord(1)[1]);
			try {
				// Cancelling an unknown id throws a RuntimeException naming the id.
				c.cancel(Integer.valueOf(9999));
				fail();
			} catch (RuntimeException e) {
				assertTrue(e.getMessage().contains("9999"));
			}
			c.shutDown();
			// Shutdown is followed by a short wait before the running check.
			Thread.sleep(200);
			assertFalse(server.isRunning());
		}
	}

	@Test
	public void noLocalFreeUnitDoesNotRun() throws Exception {
		int p = freePort();
		try (ServerSocket taken = new ServerSocket(p, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
			makeHome(p);
			server = UnitServer.getInstance();
			// Run on the test thread; with its only port taken the server returns without running.
			server.run();
			assertFalse(server.isRunning());
		}
	}

	@Test
	public void relativePartitionIsUnderTheMainPath() throws Exception {
		int port = freePort();
		// The home is moved under target, and main path "." then makes the relative partition p1
		// resolve to home/p1.
		File home = new File("target", makeHome(port).getName());
		Files.move(new File(System.getProperty("start.home")).toPath(), home.toPath());
		BrirotecConfig c = new BrirotecConfig();
		c.setMainPath(".");
		ConfigUtil.write(new File(home, "config/brirotecConfig.xml").getPath(), c);
		new File(home, "p1").mkdirs();
		Files.write(new File(home, "p1/f.txt").toPath(), "f".getBytes());
		System.setProperty("start.home", home.getPath());
		server = start();
		List<FileInfo> files = PartitionUtil.listFiles("127.0.0.1", port, Arrays.asList(1), null);
		System.err.println("MAINPATH " + com.brirotec.dm.Env.getMainPath() + " " + files + " " + System.getProperty("start.home"));
		assertEquals("f.txt", files.get(0).getFileName());
		// Clears the static main path so later tests do not inherit it.
		Env.setMainPath(null);
	}

	@Test
	public void loggerPropertiesAsTheDialogStoresThem() throws Exception {
		int port = freePort();
		File home = makeHome(port);
		File lp = new File(home, "config/log.properties");
		Files.write(lp.toPath(), new byte[0]);
		File ux = new File(home, "config/unit.xml");
		// The attribute is given a leading separator as the dialog stores it, and the server
		// resolves it to the absolute config/log.properties.
		Files.write(ux.toPath(), new String(Files.readAllBytes(ux.toPath())).replace("<UnitList", "<UnitList loggerProperties=\"/log.properties\"").getBytes());
		server = start();
		assertTrue(server.isRunning());
		assertEquals(lp.getAbsolutePath(), UnitContext.loggerProperties);
		UnitContext.loggerProperties = null;
	}
}
