package com.brirotec.parallel;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;

import com.brirotec.common.RQException;
import com.brirotec.dm.Table;

/**
 * A client of a unit server. Each call sends one request and reads its answer, over the
 * connection opened by connect() or, without one, over a connection of its own.
 */
public class UnitClient {
	private String host;
	private int port;
	private Socket socket;
	private ObjectOutputStream out;
	private ObjectInputStream in;

	public UnitClient(String host, int port) {
		this.host = host;
		this.port = port;
	}

	/** Opens the connection that the following calls use until close. */
	public void connect() throws Exception {
		close();
		socket = new Socket(host, port);
		out = new ObjectOutputStream(socket.getOutputStream());
		out.flush();
		in = new ObjectInputStream(socket.getInputStream());
	}

	/**
	 * Sends a command with its arguments and returns the unit's answer.
	 * @throws Exception the exception the unit answered
	 */
	public Object execute(String command, Object... args) throws Exception {
		boolean own = socket == null;
		if (own) {
			connect();
		}
		try {
			out.writeObject(new Object[] { command, args });
			out.flush();
			out.reset();
			Object r = in.readObject();
			if (r instanceof Exception) {
				throw (Exception) r;
			} else if (r instanceof Throwable) {
				throw new RQException(r.toString(), (Throwable) r);
			}
			return r;
		} finally {
			if (own) {
				close();
			}
		}
	}

	/** The running tasks: id, command, client, start. */
	public Table getTaskList() throws Exception {
		return (Table) execute("getTaskList");
	}

	/** The parameters of the unit's Env: name, value. */
	public Table getEnvParamList() throws Exception {
		return (Table) execute("getEnvParamList");
	}

	/** Stops a running task of the unit. */
	public void cancel(Integer taskId) throws Exception {
		execute("cancel", taskId);
	}

	/** Terminates the unit server. */
	public void shutDown() {
		try {
			execute("shutDown");
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RQException(e.getMessage(), e);
		}
	}

	public void close() {
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (Exception e) {
		}
		socket = null;
	}
}
