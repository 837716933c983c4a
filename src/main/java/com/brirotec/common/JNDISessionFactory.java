package com.brirotec.common;

import javax.naming.InitialContext;
import javax.sql.DataSource;

/**
 * Opens sessions of a data source looked up by its JNDI name.
 */
public class JNDISessionFactory implements ISessionFactory {
	private DataSource ds;

	/**
	 * Looks the data source up.
	 * @throws Exception when no naming service holds the name
	 */
	public JNDISessionFactory(JNDIConfig config) throws Exception {
		ds = (DataSource) new InitialContext().lookup(config.getName());
	}

	public DBSession getSession() throws Exception {
		return new DBSession(ds.getConnection());
	}
}
