package com.brirotec.common;

import java.util.Properties;

/**
 * Writes log lines of the current level and above to System.out.
 */
public class Logger {
	public static final String DEBUG = "DEBUG";
	public static final String INFO = "INFO";
	public static final String WARN = "WARN";
	public static final String ERROR = "ERROR";
	public static final String OFF = "OFF";

	/** Level names, lowest first; a level is its index here. */
	public static final String[] LEVEL_NAMES = { DEBUG, INFO, WARN, ERROR, OFF };

	private static int level = 1;

	/** Returns the current level. */
	public static int getLevel() {
		return level;
	}

	/** Returns the name of a level. */
	public static String getLevelName(int level) {
		return LEVEL_NAMES[level];
	}

	/**
	 * Sets the level by its name.
	 * @throws IllegalArgumentException when the name is no level
	 */
	public static void setLevel(String name) {
		for (int i = 0; i < LEVEL_NAMES.length; i++) {
			if (LEVEL_NAMES[i].equalsIgnoreCase(name.trim())) {
				level = i;
				return;
			}
		}
		throw new IllegalArgumentException("Invalid log level: " + name);
	}

	/** Takes the level from the property "Level" (or "level"). */
	public static void setPropertyConfig(Properties p) {
		String l = p.getProperty("Level", p.getProperty("level"));
		if (l != null) {
			setLevel(l);
		}
	}

	public static void debug(Object msg) {
		log(0, msg, null);
	}

	public static void info(Object msg) {
		log(1, msg, null);
	}

	public static void warn(Object msg) {
		log(2, msg, null);
	}

	public static void warn(String msg, Throwable t) {
		log(2, msg, t);
	}

	public static void error(Object msg) {
		log(3, msg, null);
	}

	public static void error(String msg, Throwable t) {
		log(3, msg, t);
	}

	private static void log(int l, Object msg, Throwable t) {
		if (l < level) {
			return;
		}
		if (msg instanceof Throwable) {
			t = (Throwable) msg;
			msg = t.getMessage();
		}
		System.out.println("[" + LEVEL_NAMES[l] + "] " + msg);
		if (t != null) {
			t.printStackTrace(System.out);
		}
	}
}
