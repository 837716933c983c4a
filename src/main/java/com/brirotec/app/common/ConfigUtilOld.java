package com.brirotec.app.common;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import com.brirotec.app.config.BrirotecConfig;
import com.brirotec.app.config.ConfigUtil;
import com.brirotec.common.DBConfig;

/**
 * Reads an old single-product config: a properties file whose keys are the ConfigBean property
 * names; dfxPathList, autoConnectList, importLibs and dbList hold ';'-separated lists, and each
 * database name N of dbList has the keys db.N.driver, db.N.url, db.N.user and db.N.password.
 */
public class ConfigUtilOld {
	/**
	 * Reads the file, an absolute path or a path under home.
	 * @param setConfig whether to apply the settings to the environment
	 * @param loadLicense whether applying them reads the licence
	 */
	public static ConfigBean load(String home, String file, byte productId, boolean setConfig,
			boolean loadLicense) throws Exception {
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(ConfigUtil.getPath(home, file))) {
			p.load(in);
		}
		ConfigBean cb = new ConfigBean();
		cb.setLicenseFile(p.getProperty("licenseFile"));
		cb.setCharSet(p.getProperty("charSet"));
		cb.setDfxPathList(x_list(p, "dfxPathList"));
		cb.setDateFormat(p.getProperty("dateFormat"));
		cb.setTimeFormat(p.getProperty("timeFormat"));
		cb.setDateTimeFormat(p.getProperty("dateTimeFormat"));
		cb.setMainPath(p.getProperty("mainPath"));
		cb.setTempPath(p.getProperty("tempPath"));
		cb.setBufSize(p.getProperty("bufSize"));
		cb.setLocalHost(p.getProperty("localHost"));
		cb.setLocalPort(p.getProperty("localPort"));
		cb.setAutoConnectList(x_list(p, "autoConnectList"));
		cb.setLogLevel(p.getProperty("logLevel"));
		cb.setCallxParallel(p.getProperty("callxParallel"));
		cb.setNodeParallel(p.getProperty("nodeParallel"));
		cb.setZoneLockTryTime(p.getProperty("zoneLockTryTime"));
		cb.setImportLibs(x_list(p, "importLibs"));
		List<String> names = x_list(p, "dbList");
		if (names != null) {
			List<DBConfig> dbs = new ArrayList<DBConfig>();
			for (String name : names) {
				DBConfig db = new DBConfig();
				db.setName(name);
				db.setDriver(p.getProperty("db." + name + ".driver"));
				db.setUrl(p.getProperty("db." + name + ".url"));
				db.setUser(p.getProperty("db." + name + ".user"));
				db.setPassword(p.getProperty("db." + name + ".password"));
				dbs.add(db);
			}
			cb.setDBConfigList(dbs);
		}
		if (setConfig) {
			BrirotecConfig config = new BrirotecConfig();
			ConfigUtil.transRalbetixConfig(cb, config);
			ConfigUtil.setConfig(null, home, config, true, productId, loadLicense);
		}
		return cb;
	}

	private static List<String> x_list(Properties p, String key) {
		String s = p.getProperty(key);
		return s == null ? null : new ArrayList<String>(Arrays.asList(s.split(";")));
	}
}
