/*
 * Holds process-wide settings in static fields, so every caller in the runtime reads and changes
 * one shared copy. Most values are plain getter and setter pairs with defaults set here. Database
 * session factories are kept by name in a map that Context.getDBSessionFactory reads. The map's
 * two accessors synchronize on the class.
 */
package com.brirotec.dm;

import java.util.HashMap;

import com.brirotec.common.ISessionFactory;

/**
 * The global environment of the runtime: paths, formats, host and the database factories.
 */
public class Env {
	/** Default buffer size of file streams. */
	public static final int FILE_BUFSIZE = 64 * 1024;

	/**
	 * FileObject.importSeries decodes tab-separated text files with this charset, so changing it
	 * affects every later text import.
	 */
	private static String charsetName = "UTF-8";
	private static String[] paths;
	private static String dateFormat = "yyyy-MM-dd";
	private static String timeFormat = "HH:mm:ss";
	private static String dateTimeFormat = "yyyy-MM-dd HH:mm:ss";
	/**
	 * LocalFile.getFile looks under this path first, then under start.home or user.dir; while it
	 * is null, only the latter is searched.
	 */
	private static String mainPath;
	private static String tempPath;
	/**
	 * Starts at FILE_BUFSIZE, which is 64 * 1024 = 65536 bytes.
	 */
	private static int fileBufSize = FILE_BUFSIZE;
	private static String localHost;
	private static int localPort;
	private static int callxParallelNum = 1;
	private static int nodeParallelNum = 1;
	private static long zoneLockTryTime;
	/**
	 * Keyed by database name; registering a name again replaces its earlier factory.
	 */
	private static HashMap<String, ISessionFactory> dbsfs = new HashMap<String, ISessionFactory>();
	/**
	 * This global list is separate from the ParamList that each Context holds.
	 */
	private static ParamList paramList = new ParamList();
	private static ZoneManager zoneManager = new ZoneManager();

	public static void setDefaultChartsetName(String name) { charsetName = name; }
	public static String getDefaultCharsetName() { return charsetName; }
	public static void setPaths(String[] ps) { paths = ps; }
	public static String[] getPaths() { return paths; }
	public static void setDateFormat(String f) { dateFormat = f; }
	public static String getDateFormat() { return dateFormat; }
	public static void setTimeFormat(String f) { timeFormat = f; }
	public static String getTimeFormat() { return timeFormat; }
	public static void setDateTimeFormat(String f) { dateTimeFormat = f; }
	public static String getDateTimeFormat() { return dateTimeFormat; }
	public static void setMainPath(String p) { mainPath = p; }
	public static String getMainPath() { return mainPath; }
	public static void setTempPath(String p) { tempPath = p; }
	public static String getTempPath() { return tempPath; }
	public static void setFileBufSize(int size) { fileBufSize = size; }
	public static int getFileBufSize() { return fileBufSize; }
	public static void setLocalHost(String host) { localHost = host; }
	public static String getLocalHost() { return localHost; }
	public static void setLocalPort(int port) { localPort = port; }
	public static int getLocalPort() { return localPort; }
	public static void setCallxParallelNum(int n) { callxParallelNum = n; }
	public static int getCallxParallelNum() { return callxParallelNum; }
	public static void setNodeParallelNum(int n) { nodeParallelNum = n; }
	public static int getNodeParallelNum() { return nodeParallelNum; }
	public static void setZoneLockTryTime(long t) { zoneLockTryTime = t; }
	public static long getZoneLockTryTime() { return zoneLockTryTime; }

	/** Sets the session factory of a database name; null removes it. */
	public static synchronized void setDBSessionFactory(String name, ISessionFactory sf) {
		// A null factory unregisters the name, so later lookups of it return null.
		if (sf == null) {
			dbsfs.remove(name);
		} else {
			dbsfs.put(name, sf);
		}
	}

	/**
	 * Returns null when no factory is registered under the name.
	 */
	public static synchronized ISessionFactory getDBSessionFactory(String name) {
		return dbsfs.get(name);
	}

	/** The global parameters. */
	public static ParamList getParamList() { return paramList; }

	/** Removes every global parameter. */
	public static void clearParam() { paramList.clear(); }

	/** The global memory zones. */
	public static ZoneManager getZoneManager() { return zoneManager; }
}
