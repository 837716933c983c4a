package com.brirotec.common;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * An open session of a database: its JDBC connection.
 */
public class DBSession {
	private Object session;

	public DBSession(Object session) {
		this.session = session;
	}

	/** The connection of the session. */
	public Object getSession() { return session; }

	public boolean isClosed() throws SQLException {
		return !(session instanceof Connection) || ((Connection) session).isClosed();
	}

	public void close() throws SQLException {
		if (session instanceof Connection) {
			((Connection) session).close();
		}
	}
}
