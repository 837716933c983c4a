package com.brirotec.parallel;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.brirotec.common.IOUtils;
import com.brirotec.common.RQException;
import com.brirotec.common.StringUtils;
import com.brirotec.dm.Env;
import com.brirotec.parallel.resources.ParallelMessage;

/**
 * The files in the partitions of unit servers. Each static call opens a UnitClient to the named
 * unit; serve carries out the file commands on the unit's side. A partition is addressed by its
 * number, a file by its path relative to the partition root with '/' separators.
 */
public class PartitionUtil {
	private static Object call(String host, int port, String command, Object... args) throws Exception {
		return new UnitClient(host, port).execute(command, args);
	}

	/** The partition numbers of the unit. */
	@SuppressWarnings("unchecked")
	public static List<Integer> listPartitions(String host, int port) throws Exception {
		return (List<Integer>) call(host, port, "listParts");
	}

	/**
	 * Every file and folder under each path (null: the partition root) of each partition,
	 * recursively, folders before their contents.
	 */
	@SuppressWarnings("unchecked")
	public static List<FileInfo> listFiles(String host, int port, List<Integer> partitions, List<String> paths) {
		try {
			return (List<FileInfo>) call(host, port, "listFiles", partitions, paths);
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RQException(e.getMessage(), e);
		}
	}

	public static void mkdir(String host, int port, Integer partition, String path) throws Exception {
		call(host, port, "mkdir", partition, path);
	}

	/** Sends the local files into the folder path (null: the root) of the partition. */
	public static void upload(String host, int port, List<String> localFiles, Integer partition, String path) throws Exception {
		ArrayList<Object[]> entries = new ArrayList<Object[]>();
		for (String f : localFiles) {
			String name = new File(f).getName();
			entries.add(new Object[] { partition, path == null ? name : path + "/" + name, Files.readAllBytes(new File(f).toPath()) });
		}
		call(host, port, "putFiles", entries);
	}

	/** Renames the file or folder at path in each partition. */
	public static void rename(String host, int port, List<Integer> partitions, String path, String newName) throws Exception {
		call(host, port, "rename", partitions, path, newName);
	}

	public static void delete(String host, int port, List<Integer> partitions, List<String> paths) throws Exception {
		call(host, port, "delete", partitions, paths);
	}

	/** Copies the files or folders into the folder dstPath (null: the root) of dstPart. */
	public static void copy(String host, int port, Integer srcPart, List<String> srcPaths, Integer dstPart, String dstPath) throws Exception {
		call(host, port, "copy", srcPart, srcPaths, dstPart, dstPath, false);
	}

	/** Moves the files or folders into the folder dstPath (null: the root) of dstPart. */
	public static void move(String host, int port, Integer srcPart, List<String> srcPaths, Integer dstPart, String dstPath) throws Exception {
		call(host, port, "copy", srcPart, srcPaths, dstPart, dstPath, true);
	}

	/**
	 * Copies the partitions, or the paths (null: whole partitions) in them, from the unit at
	 * host:port to each other unit.
	 */
	public static void syncTo(String host, int port, String[] hosts, int[] ports, List<Integer> partitions, List<String> paths) throws Exception {
		Object files = call(host, port, "getFiles", partitions, paths);
		for (int i = 0; i < hosts.length; i++) {
			call(hosts[i], ports[i], "putFiles", files);
		}
	}

	/** Brings the partitions or paths from each other unit to the unit at host:port. */
	public static void syncFrom(String host, int port, String[] hosts, int[] ports, List<Integer> partitions, List<String> paths) throws Exception {
		for (int i = 0; i < hosts.length; i++) {
			call(host, port, "putFiles", call(hosts[i], ports[i], "getFiles", partitions, paths));
		}
	}

	/**
	 * Carries out a file command on the unit whose partitions (String[]{name, path}) are given;
	 * UnitServer's dispatch calls it.
	 */
	@SuppressWarnings("unchecked")
	static Object serve(List<String[]> partList, String command, Object[] a) throws Exception {
		switch (command) {
		case "listParts": {
			ArrayList<Integer> parts = new ArrayList<Integer>();
			for (String[] p : partList) {
				parts.add(Integer.valueOf(p[0].trim()));
			}
			return parts;
		}
		case "listFiles": {
			ArrayList<FileInfo> files = new ArrayList<FileInfo>();
			for (Integer p : (List<Integer>) a[0]) {
				File root = file(partList, p, null);
				for (String path : paths(a[1])) {
					list(p, root, file(partList, p, path), files);
				}
			}
			return files;
		}
		case "mkdir":
			file(partList, (Integer) a[0], (String) a[1]).mkdirs();
			return null;
		case "getFiles": {
			ArrayList<Object[]> entries = new ArrayList<Object[]>();
			List<Integer> parts = (List<Integer>) a[0];
			for (Integer p : parts) {
				File root = file(partList, p, null);
				for (String path : paths(a[1])) {
					for (Path f : walk(file(partList, p, path))) {
						if (f.equals(root.toPath())) continue;
						boolean dir = Files.isDirectory(f);
						entries.add(new Object[] { p, rel(root, f), dir ? null : Files.readAllBytes(f) });
						if (Thread.interrupted()) throw new InterruptedException();
					}
				}
			}
			return entries;
		}
		case "putFiles":
			for (Object[] e : (List<Object[]>) a[0]) {
				File f = file(partList, (Integer) e[0], (String) e[1]);
				if (e[2] == null) {
					f.mkdirs();
				} else {
					f.getParentFile().mkdirs();
					Files.write(f.toPath(), (byte[]) e[2]);
				}
			}
			return null;
		case "rename":
			for (Integer p : (List<Integer>) a[0]) {
				File f = file(partList, p, (String) a[1]);
				File to = new File(f.getParentFile(), (String) a[2]);
				if (!f.exists()) throw new RQException(ParallelMessage.get().getMessage("partitionutil.notfound", a[1]));
				if (to.exists()) throw new RQException(ParallelMessage.get().getMessage("partitionutil.exists", a[2]));
				Files.move(f.toPath(), to.toPath());
			}
			return null;
		case "delete":
			for (Integer p : (List<Integer>) a[0]) {
				for (String path : (List<String>) a[1]) {
					delete(file(partList, p, path).toPath());
				}
			}
			return null;
		case "copy": {
			File dstDir = file(partList, (Integer) a[2], (String) a[3]);
			for (String path : (List<String>) a[1]) {
				Path src = file(partList, (Integer) a[0], path).toPath();
				Path dst = new File(dstDir, src.getFileName().toString()).toPath();
				if (dst.equals(src)) continue;
				for (Path f : walk(src.toFile())) {
					Path t = dst.resolve(src.relativize(f).toString());
					if (Files.isDirectory(f)) {
						Files.createDirectories(t);
					} else {
						Files.copy(f, t, StandardCopyOption.REPLACE_EXISTING);
					}
				}
				if ((Boolean) a[4]) delete(src);
			}
			return null;
		}
		default:
			throw new RQException(ParallelMessage.get().getMessage("unitserver.unknown", command));
		}
	}

	@SuppressWarnings("unchecked")
	private static List<String> paths(Object paths) {
		List<String> l = (List<String>) paths;
		return l == null || l.isEmpty() ? Collections.singletonList(null) : l;
	}

	/** The file at path in the partition (null: its root). */
	private static File file(List<String[]> partList, Integer part, String path) {
		for (String[] p : partList) {
			if (p[0].trim().equals(part.toString())) {
				String main = Env.getMainPath();
				File root = new File(IOUtils.getPath(StringUtils.isValidString(main) ? main : UnitServer.getAbsolutePath(""), p[1]));
				return path == null ? root : new File(root, path);
			}
		}
		throw new RQException(ParallelMessage.get().getMessage("partitionutil.nopart", part));
	}

	private static String rel(File root, Path f) {
		return root.toPath().relativize(f).toString().replace('\\', '/');
	}

	/** Lists what is under dir, each folder's contents after it, folders first and by name. */
	private static void list(Integer part, File root, File dir, List<FileInfo> files) {
		File[] fs = dir.listFiles();
		if (fs == null) return;
		Arrays.sort(fs, Comparator.comparing((File f) -> !f.isDirectory()).thenComparing(File::getName));
		for (File f : fs) {
			files.add(new FileInfo(part, rel(root, f.toPath()), f.isDirectory(), f.lastModified()));
			if (f.isDirectory()) list(part, root, f, files);
		}
	}

	/** The file, or the folder and all under it, parents first. */
	private static List<Path> walk(File f) throws Exception {
		if (!f.exists()) throw new RQException(ParallelMessage.get().getMessage("partitionutil.notfound", f.getName()));
		try (Stream<Path> s = Files.walk(f.toPath())) {
			return s.collect(Collectors.toList());
		}
	}

	private static void delete(Path f) throws Exception {
		for (Path p : walk(f.toFile()).stream().sorted(Comparator.reverseOrder()).collect(Collectors.toList())) {
			Files.delete(p);
		}
	}
}
