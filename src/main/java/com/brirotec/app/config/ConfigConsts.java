/*
 * Names the elements and attributes of brirotecConfig.xml; ConfigWriter and ConfigHandler
 * implement this interface to use them unqualified, and a file reads back only while both share
 * these strings.
 */
package com.brirotec.app.config;

/**
 * Element and attribute names of brirotecConfig.xml.
 */
public interface ConfigConsts {
	String CONFIG = "Config";
	String RUNTIME = "Runtime";
	String RALBETIX = "Ralbetix";
	String REPORT = "Report";
	String INPUT = "Input";
	String SERVER = "Server";

	/**
	 * licenseFile occurs under both Ralbetix and Report; the reader tells them apart by the parent
	 * element.
	 */
	String LICENSE_FILE = "licenseFile";
	String CHAR_SET = "charSet";
	String DFX_PATH_LIST = "dfxPathList";
	String DFX_PATH = "dfxPath";
	String DATE_FORMAT = "dateFormat";
	String TIME_FORMAT = "timeFormat";
	String DATE_TIME_FORMAT = "dateTimeFormat";
	String MAIN_PATH = "mainPath";
	String TEMP_PATH = "tempPath";
	String BUF_SIZE = "bufSize";
	String LOCAL_HOST = "localHost";
	String LOCAL_PORT = "localPort";
	String LOG_LEVEL = "logLevel";
	String CALLX_PARALLEL = "callxParallel";
	String NODE_PARALLEL = "nodeParallel";
	String ZONE_LOCK_TRY_TIME = "zoneLockTryTime";
	String AUTO_CONNECT_LIST = "autoConnectList";
	String AUTO_CONNECT = "autoConnect";
	String IMPORT_LIBS = "importLibs";
	String LIB = "lib";
	String DB_LIST = "DBList";
	String DB = "DB";
	String JNDI_LIST = "JNDIList";
	String JNDI = "JNDI";
	String REPORT_HOME = "reportHome";
	String STYLE_CONFIG = "styleConfig";
	String INPUT_HOME = "inputHome";
	String PROPERTY = "Property";

	/**
	 * Attribute names, used on the DB, JNDI and Property elements rather than as elements.
	 */
	String NAME = "name";
	String DRIVER = "driver";
	String URL = "url";
	String USER = "user";
	String PASSWORD = "password";
	String VALUE = "value";
}
