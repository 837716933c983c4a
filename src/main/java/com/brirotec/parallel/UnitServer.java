/*
 * Reads config/unit.xml into units, partitions and logger settings at construction. run then binds
 * the first local unit it can and hands each accepted connection to its own thread. Each such
 * thread loops over requests, and every request passes through execute between being added to and
 * removed from the shared tasks map. That map, guarded by its own lock together with lastTaskId,
 * lets getTaskList report live requests and lets cancel interrupt the thread serving one.
 */
package com.brirotec.parallel;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.brirotec.app.config.ConfigUtil;
import com.brirotec.common.IOUtils;
import com.brirotec.common.Logger;
import com.brirotec.common.RQException;
import com.brirotec.common.StringUtils;
import com.brirotec.dm.Env;
import com.brirotec.dm.Param;
import com.brirotec.dm.ParamList;
import com.brirotec.dm.Table;
import com.brirotec.ide.common.UnitConfig;
import com.brirotec.parallel.UnitContext.UnitInfo;
import com.brirotec.parallel.resources.ParallelMessage;

/**
 * The unit server. It listens on the first unit of config/unit.xml that is on this machine and
 * free, and answers each request of a client: a serialized Object[]{command, args} read from the
 * socket is answered with the serialized result, or with the exception thrown. While a request
 * is served it stands in the task table.
 */
public class UnitServer implements Runnable {
	/**
	 * getInstance replaces this server with a freshly configured one whenever it is not running,
	 * which includes one built but never started.
	 */
	private static UnitServer instance;

	private UnitConfig unitConfig = new UnitConfig();
	private volatile ServerSocket server;
	/**
	 * These two fields are volatile because terminate can run on a connection thread (through the
	 * shutDown command) while run's thread reads them.
	 */
	private volatile boolean running;
	/** Running tasks by id: {id, command, client, start, thread}. */
	private final LinkedHashMap<Integer, Object[]> tasks = new LinkedHashMap<Integer, Object[]>();
	/**
	 * Ids grow by one per request across all connections and are only changed under the tasks
	 * lock.
	 */
	private int lastTaskId;

	/**
	 * Returns the server, loading config/brirotecConfig.xml (into Env) and config/unit.xml anew
	 * unless it is running.
	 */
	public static synchronized UnitServer getInstance() throws Exception {
		if (instance == null || !instance.isRunning()) {
			instance = new UnitServer();
		}
		return instance;
	}

	private UnitServer() throws Exception {
		// brirotecConfig.xml is optional, whereas a missing unit.xml below fails construction.
		File f = new File(getAbsolutePath("config/brirotecConfig.xml"));
		if (f.isFile()) {
			ConfigUtil.load(f.getPath());
		}
		f = new File(getAbsolutePath("config/unit.xml"));
		if (!f.isFile()) {
			throw new RQException(ParallelMessage.get().getMessage("unitserver.nofile", f.getPath()));
		}
		try (InputStream in = new FileInputStream(f)) {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			Node root = XmlUtil.findSonNode(dbf.newDocumentBuilder().parse(in), "Server");
			Node units = XmlUtil.findSonNode(root, "UnitList");
			List<UnitInfo> ul = new ArrayList<UnitInfo>();
			NodeList nl = units.getChildNodes();
			for (int i = 0; i < nl.getLength(); i++) {
				if (nl.item(i).getNodeName().equalsIgnoreCase("Unit")) {
					UnitInfo ui = new UnitInfo();
					ui.setHost(XmlUtil.getAttribute(nl.item(i), "Host"));
					// Only Host and Port are read; a missing or non-numeric Port fails
					// construction with NumberFormatException.
					ui.setPort(Integer.parseInt(XmlUtil.getAttribute(nl.item(i), "Port")));
					ul.add(ui);
				}
			}
			unitConfig.setUnitList(ul);
			List<String[]> pl = new ArrayList<String[]>();
			Node parts = XmlUtil.findSonNode(root, "Partitions");
			// The Partitions element is optional; without it listParts answers an empty list and
			// any command naming a partition fails with the no-partition message.
			nl = parts == null ? null : parts.getChildNodes();
			for (int i = 0; nl != null && i < nl.getLength(); i++) {
				if (nl.item(i).getNodeName().equalsIgnoreCase("Partition")) {
					// Each entry is stored as {name, path}; PartitionUtil matches the trimmed name
					// against the partition number and resolves the path under Env's main path or
					// the home.
					pl.add(new String[] { XmlUtil.getAttribute(nl.item(i), "name"), XmlUtil.getAttribute(nl.item(i), "path") });
				}
			}
			unitConfig.setPartList(pl);
			String lp = XmlUtil.getAttribute(units, "loggerProperties");
			unitConfig.setLoggerProperties(lp);
			// Cleared first so that a reload without a usable setting does not keep the previous
			// server's file.
			UnitContext.loggerProperties = null;
			if (StringUtils.isValidString(lp)) {
				// A value that is not an existing file as given is looked up under config/ in the
				// home, so "log.properties" becomes the home's config/log.properties.
				lp = new File(lp).isFile() ? lp : getAbsolutePath("config/" + lp);
				Properties p = new Properties();
				try (InputStream pin = new FileInputStream(lp)) {
					p.load(pin);
				}
				Logger.setPropertyConfig(p);
				// This is set only after the properties loaded, so existLoggerProperties refers to
				// a file that was actually read.
				UnitContext.loggerProperties = lp;
			}
		}
	}

	/** The settings read from unit.xml: units, logger properties and partitions. */
	public UnitConfig getUnitConfig() {
		return unitConfig;
	}

	/** Returns the absolute path of a path under the home (start.home, else the working folder). */
	public static String getAbsolutePath(String relPath) {
		return new File(IOUtils.getPath(System.getProperty("start.home", System.getProperty("user.dir")), relPath)).getAbsolutePath();
	}

	public boolean isRunning() {
		return running;
	}

	/** Listens and serves clients until terminate. */
	public void run() {
		String host = null;
		int port = 0;
		for (Object o : unitConfig.getUnitList()) {
			UnitInfo ui = (UnitInfo) o;
			try {
				InetAddress a = InetAddress.getByName(ui.getHost());
				// A unit is local when its host resolves to loopback, the wildcard address or an
				// address of one of this machine's interfaces; remote hosts and failed lookups
				// fall through to the next unit.
				if (a.isLoopbackAddress() || a.isAnyLocalAddress() || NetworkInterface.getByInetAddress(a) != null) {
					ServerSocket ss = new ServerSocket();
					// Set before bind so that a port left in TIME_WAIT by an earlier run can be
					// bound again.
					ss.setReuseAddress(true);
					try {
						ss.bind(new InetSocketAddress(a, ui.getPort()));
					} catch (Exception e) {
						// A failed bind, for example a port already held by another server on this
						// machine, closes the socket and is logged at debug level, and the loop
						// moves on to the next unit.
						ss.close();
						throw e;
					}
					server = ss;
					host = ui.getHost();
					port = ui.getPort();
					break;
				}
			} catch (Exception e) {
				Logger.debug(ui.getHost() + ":" + ui.getPort() + " " + e);
			}
		}
		if (server == null) {
			Logger.error(ParallelMessage.get().getMessage("unitserver.nounit", getAbsolutePath("config/unit.xml")));
			return;
		}
		Env.setLocalHost(host);
		Env.setLocalPort(port);
		// Set only after binding succeeds, so getInstance keeps returning this instance from here
		// until terminate.
		running = true;
		Logger.info(ParallelMessage.get().getMessage("unitserver.start", host, String.valueOf(port)));
		try {
			while (running) {
				// Requests on one connection run one after another, while separate connections run
				// concurrently.
				final Socket s = server.accept();
				new Thread() {
					public void run() {
						serve(s);
					}
				}.start();
			}
		} catch (Exception e) {
			// terminate closes the socket, which makes accept throw; because running is already
			// false at that point, this expected exception is not logged.
			if (running) {
				Logger.error(e);
			}
		} finally {
			// This runs on every exit, including an accept failure, so the port is released and
			// running is cleared.
			terminate();
			Logger.info(ParallelMessage.get().getMessage("unitserver.stop", host, String.valueOf(port)));
		}
	}

	/** Stops listening; the port is free when this returns. */
	public void terminate() {
		// Cleared before the close so that run treats the resulting accept exception as a normal
		// stop.
		running = false;
		try {
			if (server != null) {
				server.close();
			}
		} catch (Exception e) {
		}
	}

	/** Answers the requests of one client until it closes the connection. */
	private void serve(Socket s) {
		String client = s.getInetAddress().getHostAddress() + ":" + s.getPort();
		try (Socket sock = s;
				ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
				ObjectInputStream in = new ObjectInputStream(s.getInputStream())) {
			// The stream header written when out was created stays buffered until this flush, and
			// the client's ObjectInputStream blocks until the header arrives.
			out.flush();
			while (true) {
				// When the client closes the connection, readObject throws and the outer catch
				// ends this thread.
				Object[] req = (Object[]) in.readObject();
				Object[] task;
				synchronized (tasks) {
					// The first four elements form the getTaskList row, and the Thread is what
					// cancel interrupts.
					task = new Object[] { Integer.valueOf(++lastTaskId), req[0], client, new Date(), Thread.currentThread() };
					tasks.put((Integer) task[0], task);
				}
				Object result;
				try {
					result = execute((String) req[0], (Object[]) req[1]);
				} catch (Throwable t) {
					// Any Throwable becomes the answer; UnitClient rethrows an Exception as it is
					// and wraps any other Throwable in an RQException.
					result = t;
				} finally {
					synchronized (tasks) {
						tasks.remove(task[0]);
					}
					// Clears an interrupt set by cancel so that it cannot disturb the write below
					// or the next request on this connection.
					Thread.interrupted();
				}
				out.writeObject(result);
				out.flush();
				// reset empties the back-reference table, so the next answer is sent in full
				// rather than as a reference to an earlier object, and the table does not grow for
				// the life of the connection.
				out.reset();
			}
		} catch (Exception e) {
			// the client closed the connection
		}
	}

	/** Carries out a command with its arguments and returns the answer. */
	protected Object execute(String command, Object[] args) throws Exception {
		switch (command) {
		case "getTaskList": {
			Table t = new Table(new String[] { "id", "command", "client", "start" });
			synchronized (tasks) {
				// Rows come out in task-id order because the LinkedHashMap keeps insertion order.
				for (Object[] task : tasks.values()) {
					t.newLast(task);
				}
			}
			return t;
		}
		case "getEnvParamList": {
			Table t = new Table(new String[] { "name", "value" });
			ParamList pl = Env.getParamList();
			for (int i = 0; i < pl.count(); i++) {
				Param p = pl.get(i);
				Object v = p.getValue();
				// Values that are not Serializable are sent as their toString, so the table can be
				// written to the client.
				t.newLast(new Object[] { p.getName(), v == null || v instanceof Serializable ? v : v.toString() });
			}
			return t;
		}
		case "cancel": {
			Object[] task;
			synchronized (tasks) {
				task = tasks.get(args[0]);
			}
			// A finished task and an unknown id are both reported as errors.
			if (task == null) {
				throw new RQException(ParallelMessage.get().getMessage("unitserver.notask", String.valueOf(args[0])));
			}
			((Thread) task[4]).interrupt();
			return null;
		}
		case "shutDown":
			// Only stops accepting new connections; connections already open keep being served.
			terminate();
			return null;
		case "listParts": case "listFiles": case "mkdir": case "getFiles": case "putFiles": case "rename": case "delete": case "copy":
			return PartitionUtil.serve(unitConfig.getPartList(), command, args);
		default:
			throw new RQException(ParallelMessage.get().getMessage("unitserver.unknown", command));
		}
	}
}
