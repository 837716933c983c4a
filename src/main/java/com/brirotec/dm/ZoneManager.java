package com.brirotec.dm;

import java.util.HashMap;

/**
 * Keeps the memory zones of the environment by number.
 */
public class ZoneManager {
	private HashMap<Integer, Object> zones = new HashMap<Integer, Object>();

	public synchronized void setZone(int n, Object zone) { zones.put(n, zone); }
	public synchronized Object getZone(int n) { return zones.get(n); }
	public synchronized int size() { return zones.size(); }

	/** Removes every zone. */
	public synchronized void clear() { zones.clear(); }
}
