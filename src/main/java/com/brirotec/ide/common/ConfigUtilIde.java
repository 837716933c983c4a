/*
 * Bridges the runtime configuration and the IDE. loadConfig parses a configuration and copies its
 * environment settings into the ConfigOptions fields, in the forms applyOptions later reads back;
 * the write methods store configurations as XML files under config, creating the folder first.
 */
package com.brirotec.ide.common;

import java.io.File;
import java.io.InputStream;
import java.util.List;

import com.brirotec.app.config.BrirotecConfig;
import com.brirotec.app.config.ConfigUtil;
import com.brirotec.common.StringUtils;

/**
 * Reads and writes the configuration files of the IDE under &lt;home&gt;/config.
 */
public class ConfigUtilIde {
	/**
	 * Reads a BrirotecConfig and copies its settings into ConfigOptions, so the IDE shows them.
	 */
	public static BrirotecConfig loadConfig(InputStream in) throws Exception {
		BrirotecConfig c = ConfigUtil.load(in);
		List<String> paths = c.getDfxPathList();
		// Joins with ";", the separator applyOptions splits on.
		ConfigOptions.sPaths = paths == null ? null : String.join(";", paths);
		ConfigOptions.sMainPath = c.getMainPath();
		ConfigOptions.sTempPath = c.getTempPath();
		ConfigOptions.sDateFormat = c.getDateFormat();
		ConfigOptions.sTimeFormat = c.getTimeFormat();
		ConfigOptions.sDateTimeFormat = c.getDateTimeFormat();
		ConfigOptions.sDefCharsetName = c.getCharSet();
		ConfigOptions.sLocalHost = c.getLocalHost();
		// A missing or non-numeric port clears the option, while the parallel counts fall back to
		// their current values.
		ConfigOptions.iLocalPort = x_int(c.getLocalPort(), null);
		ConfigOptions.sFileBuffer = c.getBufSize();
		ConfigOptions.iNodeParallelNum = x_int(c.getNodeParallel(), ConfigOptions.iNodeParallelNum);
		ConfigOptions.iCallxParallelNum = x_int(c.getCallxParallel(), ConfigOptions.iCallxParallelNum);
		return c;
	}

	private static Integer x_int(String s, Integer def) {
		try {
			// E.g. " 8 " gives 8, while "x" or an empty string gives the default.
			return StringUtils.isValidString(s) ? Integer.valueOf(s.trim()) : def;
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** Writes GV.config to config/brirotecConfig.xml. */
	public static void writeConfig() throws Exception {
		ConfigUtil.write(x_file("config/brirotecConfig.xml"), GV.config);
	}

	/** Writes the unit server settings to config/unit.xml. */
	public static void writeUnitConfig(UnitConfig uc) throws Exception {
		ConfigUtil.writeUnitConfig(x_file("config/unit.xml"), uc);
	}

	private static String x_file(String rel) {
		File f = new File(GM.getAbsolutePath(rel));
		// Creates the config folder so writing to a new home does not fail.
		f.getParentFile().mkdirs();
		return f.getPath();
	}
}
