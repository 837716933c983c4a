/*
 * Registers one driver instance with DriverManager when the class loads, then opens connections
 * for URLs that carry the local prefix. connect takes the config name from the "config" property
 * and otherwise from a config= URL parameter. It numbers each connection from a counter shared by
 * every driver instance and adds the connection to the Server registry's list. A URL without the
 * prefix gives null, so DriverManager can go on to other drivers.
 */
package com.ralbetix.jdbc;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import com.brirotec.common.Logger;

/**
 * The JDBC driver of URLs that start with jdbc:ralbetix:local:// . The config file is the
 * property "config", else the URL parameter config=, as in jdbc:ralbetix:local://?config=my.xml ;
 * without either the connection looks for its default config files.
 */
public class InternalDriver implements Driver, Serializable {
	private static final long serialVersionUID = 1L;

	public static final String URL_PREFIX = "jdbc:ralbetix:local://";

	/**
	 * incrementAndGet runs before first use, so ids start at 1 and stay unique across threads.
	 */
	private static final AtomicInteger connectionIds = new AtomicInteger();

	static {
		try {
			DriverManager.registerDriver(new InternalDriver());
		} catch (SQLException e) {
			// A failed registration is only logged, so loading the class still succeeds.
			Logger.error(e);
		}
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) return null;
		String config = info == null ? null : info.getProperty("config");
		for (String p : url.substring(URL_PREFIX.length()).split("[?&;]")) {
			if (config == null && p.startsWith("config=")) config = p.substring(7);
		}
		InternalConnection con = new InternalConnection(this, connectionIds.incrementAndGet(), config);
		con.setUrl(url);
		con.setInfo(info);
		con.setUsername(info == null ? null : info.getProperty("user"));
		Server.getInstance().getConnections().add(con);
		return con;
	}

	public boolean acceptsURL(String url) { return url != null && url.startsWith(URL_PREFIX); }
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) { return new DriverPropertyInfo[0]; }
	public int getMajorVersion() { return 1; }
	public int getMinorVersion() { return 0; }
	public boolean jdbcCompliant() { return false; }

	public java.util.logging.Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException(JDBCMessage.get().getMessage("error.methodnotimpl", "getParentLogger()"));
	}
}
