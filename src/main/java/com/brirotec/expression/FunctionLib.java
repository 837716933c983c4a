package com.brirotec.expression;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

/**
 * The functions that libraries add: each function name maps to the class that carries it out.
 */
public class FunctionLib {
	private static HashMap<String, Class<?>> functions = new HashMap<String, Class<?>>();

	/**
	 * Reads a functions.properties (function name = class name) and registers each function.
	 */
	public static void loadCustomFunctions(InputStream in) throws Exception {
		Properties p = new Properties();
		p.load(in);
		for (String name : p.stringPropertyNames()) {
			Class<?> c = Class.forName(p.getProperty(name).trim(), true, Thread.currentThread().getContextClassLoader());
			synchronized (functions) {
				functions.put(name, c);
			}
		}
	}

	/** Returns the class of a function, or null. */
	public static Class<?> getFunction(String name) {
		synchronized (functions) {
			return functions.get(name);
		}
	}
}
