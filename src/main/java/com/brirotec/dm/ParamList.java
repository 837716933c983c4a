package com.brirotec.dm;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An ordered list of parameters.
 */
public class ParamList implements Serializable {
	private static final long serialVersionUID = 1L;

	private ArrayList<Param> params = new ArrayList<Param>();

	public int count() { return params.size(); }
	public Param get(int i) { return params.get(i); }
	public void add(Param p) { params.add(p); }
	public void clear() { params.clear(); }

	/** Returns the parameter of the name, or null. */
	public Param get(String name) {
		for (Param p : params) {
			if (p.getName().equals(name)) {
				return p;
			}
		}
		return null;
	}
}
