/*
 * Carries the runtime settings as text, lists and properties; ConfigHandler fills one from
 * brirotecConfig.xml and ConfigWriter writes one back. Fields start null; a null plain value is
 * written as an empty element, which reads back as null.
 */
package com.brirotec.app.config;

import java.io.Serializable;
import java.util.List;
import java.util.Properties;

import com.brirotec.common.DBConfig;
import com.brirotec.common.JNDIConfig;

/**
 * The runtime settings held in brirotecConfig.xml.
 */
public class BrirotecConfig implements Serializable {
	/**
	 * Fixed so that Java serialization does not derive the version from the shape of the class.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Both licences come from licenseFile elements; ConfigHandler takes the report one when the
	 * element's parent is Report.
	 */
	private String ralbetixLicense, reportLicense, charSet, dateFormat, timeFormat, dateTimeFormat;
	/**
	 * Numeric settings such as bufSize, localPort and callxParallel stay text; this class neither
	 * parses nor checks them.
	 */
	private String mainPath, tempPath, bufSize, localHost, localPort, logLevel, callxParallel;
	private String nodeParallel, zoneLockTryTime, reportHome, styleConfig, inputHome;
	/**
	 * A null list writes no list element and reads back null; an empty list writes a bare list
	 * element and reads back empty.
	 */
	private List<String> dfxPathList, importLibs, autoConnectList;
	/**
	 * Each DBConfig becomes the attributes of one DB element; a null attribute is left out and
	 * reads back null.
	 */
	private List<DBConfig> dbList;
	/**
	 * Only the name of each JNDIConfig is written and read.
	 */
	private List<JNDIConfig> jndiList;
	/**
	 * Written as Property elements under Server beside Runtime; each key and value must be a
	 * String, since the writer casts them.
	 */
	private Properties serverProperties;

	public String getRalbetixLicense() { return ralbetixLicense; }
	public void setRalbetixLicense(String s) { ralbetixLicense = s; }
	public String getReportLicense() { return reportLicense; }
	public void setReportLicense(String s) { reportLicense = s; }
	public String getCharSet() { return charSet; }
	public void setCharSet(String s) { charSet = s; }
	public List<String> getDfxPathList() { return dfxPathList; }
	public void setDfxPathList(List<String> list) { dfxPathList = list; }
	public String getDateFormat() { return dateFormat; }
	public void setDateFormat(String s) { dateFormat = s; }
	public String getTimeFormat() { return timeFormat; }
	public void setTimeFormat(String s) { timeFormat = s; }
	public String getDateTimeFormat() { return dateTimeFormat; }
	public void setDateTimeFormat(String s) { dateTimeFormat = s; }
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
	public String getLogLevel() { return logLevel; }
	public void setLogLevel(String s) { logLevel = s; }
	public String getCallxParallel() { return callxParallel; }
	public void setCallxParallel(String s) { callxParallel = s; }
	public String getNodeParallel() { return nodeParallel; }
	public void setNodeParallel(String s) { nodeParallel = s; }
	public String getZoneLockTryTime() { return zoneLockTryTime; }
	public void setZoneLockTryTime(String s) { zoneLockTryTime = s; }
	public List<DBConfig> getDBList() { return dbList; }
	public void setDBList(List<DBConfig> list) { dbList = list; }
	public List<JNDIConfig> getJNDIList() { return jndiList; }
	public void setJNDIList(List<JNDIConfig> list) { jndiList = list; }
	public List<String> getImportLibs() { return importLibs; }
	public void setImportLibs(List<String> list) { importLibs = list; }

	/** The names of the databases that connect automatically. */
	public List<String> getAutoConnectList() { return autoConnectList; }
	public void setAutoConnectList(List<String> list) { autoConnectList = list; }
	public String getReportHome() { return reportHome; }
	public void setReportHome(String s) { reportHome = s; }
	public String getStyleConfig() { return styleConfig; }
	public void setStyleConfig(String s) { styleConfig = s; }
	public String getInputHome() { return inputHome; }
	public void setInputHome(String s) { inputHome = s; }
	public Properties getServerProperties() { return serverProperties; }
	public void setServerProperties(Properties p) { serverProperties = p; }
}
