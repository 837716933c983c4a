package com.brirotec.common;

import java.io.File;

/**
 * File path helpers.
 */
public class IOUtils {
	/** Whether the path is absolute on this system. */
	public static boolean isAbsolutePath(String path) {
		return path != null && new File(path).isAbsolute();
	}

	/**
	 * Returns an absolute path as is, else the path under home, with forward slashes.
	 */
	public static String getPath(String home, String path) {
		if (path == null || isAbsolutePath(path) || home == null) {
			return path;
		}
		return new File(home, path).getPath().replace('\\', '/');
	}
}
