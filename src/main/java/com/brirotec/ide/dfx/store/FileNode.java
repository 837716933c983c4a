package com.brirotec.ide.dfx.store;

/**
 * A local file or folder shown as a file node.
 */
public class FileNode {
	private String name;
	private boolean dir;

	public FileNode(String name, boolean dir) {
		this.name = name;
		this.dir = dir;
	}

	public boolean isDir() { return dir; }

	public String toString() { return name; }
}
