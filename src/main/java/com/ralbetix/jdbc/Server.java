package com.ralbetix.jdbc;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.brirotec.dm.Env;

/**
 * The driver's registry in this JVM: the open connections, the dfx files and the JNDI names to
 * connect automatically.
 */
public class Server {
	private static final Server instance = new Server();

	private ConnectionList connections = new ConnectionList();
	private List<String> jndiAutoConnects = new ArrayList<String>();

	public static Server getInstance() { return instance; }

	/** The server lives as long as the driver is loaded, so it is always alive. */
	public boolean isAlive() { return true; }

	/** The open connections. */
	public ConnectionList getConnections() { return connections; }

	/**
	 * The JNDI names whose sessions every new connection opens; empty until the host adds some.
	 */
	public List<String> getJNDIAutoConnects() { return jndiAutoConnects; }

	/** Maps the path of each .dfx file in the dfx paths of Env to its name without the extension. */
	public Map<String, String> getDfxList() {
		TreeMap<String, String> map = new TreeMap<String, String>();
		String[] paths = Env.getPaths();
		for (int i = 0; paths != null && i < paths.length; i++) {
			File[] files = paths[i] == null ? null : new File(paths[i]).listFiles();
			for (int j = 0; files != null && j < files.length; j++) {
				String name = files[j].getName();
				if (files[j].isFile() && name.toLowerCase().endsWith(".dfx")) {
					map.put(files[j].getPath(), name.substring(0, name.length() - 4));
				}
			}
		}
		return map;
	}

	/** A list of connections that can drop one by its id. */
	public static class ConnectionList extends CopyOnWriteArrayList<InternalConnection> {
		private static final long serialVersionUID = 1L;

		public void removeByID(int id) {
			removeIf(c -> c.getID() == id);
		}
	}
}
