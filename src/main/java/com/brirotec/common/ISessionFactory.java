package com.brirotec.common;

/**
 * Opens sessions of one database.
 */
public interface ISessionFactory {
	/** Opens a new session. */
	DBSession getSession() throws Exception;
}
