package com.brirotec.parallel;

import java.io.File;
import java.io.Serializable;

/**
 * The context of a unit server.
 */
public class UnitContext {
	/** The logger properties file named by the unit.xml the server loaded, or null. */
	static String loggerProperties;

	/** Whether the server loaded a unit.xml naming a logger properties file that exists. */
	public static boolean existLoggerProperties() {
		return loggerProperties != null && new File(loggerProperties).isFile();
	}

	/**
	 * A unit of unit.xml: its host, port and task limits.
	 */
	public static class UnitInfo implements Serializable {
		private static final long serialVersionUID = 1L;

		private String host;
		private int port;
		private int nodeTask;
		private int callxTask;

		public String getHost() { return host; }
		public void setHost(String host) { this.host = host; }
		public int getPort() { return port; }
		public void setPort(int port) { this.port = port; }
		public int getNodeTask() { return nodeTask; }
		public void setNodeTask(int n) { nodeTask = n; }
		public int getCallxTask() { return callxTask; }
		public void setCallxTask(int n) { callxTask = n; }
	}
}
