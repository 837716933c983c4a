package com.brirotec.ide.dfx.store;

import com.brirotec.dm.Table;

/**
 * A unit server in the store window: host, port, whether it answered, its tasks and parameters.
 * Units are equal by host and port and shown as host:port.
 */
public class NodeInfo {
	private String host;
	private int port;
	private boolean connected;
	private Table tasks;
	private Table params;

	public NodeInfo(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public String getHost() { return host; }

	public void setHost(String host) { this.host = host; }

	public int getPort() { return port; }

	public void setPort(int port) { this.port = port; }

	public boolean isConnected() { return connected; }

	public void setConnected(boolean connected) { this.connected = connected; }

	public Table getTasks() { return tasks; }

	public void setTasks(Table tasks) { this.tasks = tasks; }

	public Table getParams() { return params; }

	public void setParams(Table params) { this.params = params; }

	public boolean equals(Object o) {
		return o instanceof NodeInfo && host.equals(((NodeInfo) o).host) && port == ((NodeInfo) o).port;
	}

	public int hashCode() { return host.hashCode() * 31 + port; }

	public String toString() { return host + ":" + port; }
}
