package com.brirotec.parallel;

import java.io.Serializable;

/**
 * A file or folder in a partition of a unit: the partition, the path relative to the partition
 * root with '/' separators, whether it is a folder, and its last-modified time. Two FileInfos are
 * equal when partition, path and kind are, so one file held by several units is one key.
 */
public class FileInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private Integer partition;
	private String fileName;
	private boolean dir;
	private long lastModified;

	public FileInfo(Integer partition, String fileName, boolean dir, long lastModified) {
		this.partition = partition;
		this.fileName = fileName;
		this.dir = dir;
		this.lastModified = lastModified;
	}

	public Integer getPartition() { return partition; }

	/** The path relative to the partition root. */
	public String getFileName() { return fileName; }

	public boolean isDir() { return dir; }

	public long lastModified() { return lastModified; }

	public boolean equals(Object o) {
		if (!(o instanceof FileInfo)) return false;
		FileInfo fi = (FileInfo) o;
		return partition.equals(fi.partition) && fileName.equals(fi.fileName) && dir == fi.dir;
	}

	public int hashCode() { return partition.hashCode() * 31 + fileName.hashCode() + (dir ? 1 : 0); }

	public String toString() { return fileName; }
}
