/*
 * Holds the settings of an old single-product config exactly as read: plain strings and string
 * lists, plus DBConfig records, each with a bare getter and setter and no checks or defaults.
 */
package com.brirotec.app.common;

import java.util.List;

import com.brirotec.common.DBConfig;

/**
 * The settings of an old single-product config file.
 */
public class ConfigBean {
	/**
	 * Every field is null until set; ConfigUtilOld fills each from the properties key of the same
	 * name, leaving null where the key is absent.
	 */
	private String licenseFile, charSet, dateFormat, timeFormat, dateTimeFormat, mainPath, tempPath;
	/**
	 * Numeric settings such as bufSize, localPort and the parallel counts stay as the raw text of
	 * the file; nothing here parses them.
	 */
	private String bufSize, localHost, localPort, logLevel, callxParallel, nodeParallel, zoneLockTryTime;
	/**
	 * Each list is null when its key is missing, else the ';'-separated parts in order; an empty
	 * value gives a list holding one empty string.
	 */
	private List<String> dfxPathList, autoConnectList, importLibs;
	/**
	 * One DBConfig per name of dbList, in that order; null when dbList is absent.
	 */
	private List<DBConfig> dbConfigList;

	public String getLicenseFile() { return licenseFile; }
	public void setLicenseFile(String s) { licenseFile = s; }
	public String getCharSet() { return charSet; }
	public void setCharSet(String s) { charSet = s; }
	public List<String> getDfxPathList() { return dfxPathList; }
	public void setDfxPathList(List<String> l) { dfxPathList = l; }
	public String getDateFormat() { return dateFormat; }
	public void setDateFormat(String s) { dateFormat = s; }
	public String getTimeFormat() { return timeFormat; }
	public void setTimeFormat(String s) { timeFormat = s; }
	public String getDateTimeFormat() { return dateTimeFormat; }
	public void setDateTimeFormat(String s) { dateTimeFormat = s; }
	public List<DBConfig> getDBConfigList() { return dbConfigList; }
	public void setDBConfigList(List<DBConfig> l) { dbConfigList = l; }
	public String getMainPath() { return mainPath; }
	public void setMainPath(String s) { mainPath = s; }
	public String getTempPath() { return tempPath; }
	public void setTempPath(String s) { tempPath = s; }
	public String getBufSize() { return bufSize; }
	public void setBufSize(String s) { bufSize = s; }
	public String getLocalHost() { return localHost; }
	public void setLocalHost(String s) { localHost = s; }
	public String getLocalPort() { return localPort; }
	public void setLocalPort(String s) { localPort = s; }
	public List<String> getAutoConnectList() { return autoConnectList; }
	public void setAutoConnectList(List<String> l) { autoConnectList = l; }
	public String getLogLevel() { return logLevel; }
	public void setLogLevel(String s) { logLevel = s; }
	public String getCallxParallel() { return callxParallel; }
	public void setCallxParallel(String s) { callxParallel = s; }
	public String getNodeParallel() { return nodeParallel; }
	public void setNodeParallel(String s) { nodeParallel = s; }
	public String getZoneLockTryTime() { return zoneLockTryTime; }
	public void setZoneLockTryTime(String s) { zoneLockTryTime = s; }
	public List<String> getImportLibs() { return importLibs; }
	public void setImportLibs(List<String> l) { importLibs = l; }
}
