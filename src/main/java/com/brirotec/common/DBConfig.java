package com.brirotec.common;

import java.sql.DriverManager;

/**
 * The settings of a JDBC database.
 */
public class DBConfig {
	private String name, driver, url, user, password;

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getDriver() { return driver; }
	public void setDriver(String driver) { this.driver = driver; }
	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
	public String getUser() { return user; }
	public void setUser(String user) { this.user = user; }
	public String getPassword() { return password; }
	public void setPassword(String password) { this.password = password; }

	/**
	 * Loads the driver class and returns a factory whose sessions are DriverManager connections.
	 */
	public ISessionFactory createSessionFactory() throws Exception {
		if (StringUtils.isValidString(driver)) {
			Class.forName(driver);
		}
		return () -> new DBSession(DriverManager.getConnection(url, user, password));
	}
}
