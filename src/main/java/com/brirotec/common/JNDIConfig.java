package com.brirotec.common;

/**
 * A data source found by its JNDI name.
 */
public class JNDIConfig {
	private String name;

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
}
