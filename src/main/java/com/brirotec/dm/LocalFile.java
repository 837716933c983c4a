package com.brirotec.dm;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import com.brirotec.common.IOUtils;

/**
 * A file found by name: an absolute path, a path under the main path or the home, or a
 * class-path resource.
 */
public class LocalFile {
	private String name;

	/**
	 * @param name file name
	 * @param opt s: search the main path, the home and the class path
	 */
	public LocalFile(String name, String opt) {
		this.name = name;
	}

	/** Returns the file, or null when it is a class-path resource or is nowhere. */
	public File getFile() {
		if (IOUtils.isAbsolutePath(name)) {
			return new File(name);
		}
		String[] dirs = { Env.getMainPath(), System.getProperty("start.home", System.getProperty("user.dir")) };
		for (String dir : dirs) {
			if (dir != null) {
				File f = new File(dir, name);
				if (f.exists()) {
					return f;
				}
			}
		}
		return null;
	}

	/**
	 * Opens the file.
	 * @throws FileNotFoundException when it exists nowhere
	 */
	public InputStream getInputStream() throws FileNotFoundException {
		File f = getFile();
		if (f != null && f.exists()) {
			return new FileInputStream(f);
		}
		InputStream in = LocalFile.class.getClassLoader().getResourceAsStream(name);
		if (in == null) {
			throw new FileNotFoundException(name);
		}
		return in;
	}
}
