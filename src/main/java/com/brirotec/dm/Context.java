package com.brirotec.dm;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import com.brirotec.common.DBSession;
import com.brirotec.common.ISessionFactory;

/**
 * The context of a computation: its open database sessions and its parameters.
 */
public class Context implements Serializable {
	private static final long serialVersionUID = 1L;

	private transient LinkedHashMap<String, DBSession> sessions = new LinkedHashMap<String, DBSession>();
	private ParamList paramList = new ParamList();

	/** The factory of the name, from the environment. */
	public ISessionFactory getDBSessionFactory(String name) {
		return Env.getDBSessionFactory(name);
	}

	public void setDBSession(String name, DBSession session) {
		sessions.put(name, session);
	}

	/** The open sessions by name. */
	public Map<String, DBSession> getDBSessionMap() { return sessions; }

	public DBSession getDBSession(String name) { return sessions.get(name); }

	/** The default session: the first one opened, or null. */
	public DBSession getDBSession() {
		return sessions.isEmpty() ? null : sessions.values().iterator().next();
	}

	public ParamList getParamList() { return paramList; }
}
