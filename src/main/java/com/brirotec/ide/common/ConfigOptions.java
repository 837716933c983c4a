/*
 * Holds the IDE options as public static fields and persists them as a properties file under the
 * home. The static block loads the file once, when the class is first used, and save writes the
 * current values back; both find the option fields through x_fields, so any new public non-final
 * field becomes a stored option under its own name. applyOptions then pushes the environment
 * options into Env.
 */
package com.brirotec.ide.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Properties;
import java.util.Vector;

import com.brirotec.app.config.ConfigUtil;
import com.brirotec.common.Logger;
import com.brirotec.common.StringUtils;
import com.brirotec.dm.Env;

/**
 * The options of the IDE. They are kept in config/ideOptions.properties under the home, read when
 * the class loads and written by save(): one entry per option field, named as the field.
 */
public class ConfigOptions {
	/** The options file, relative to the home. */
	public static final String FILE = "config/ideOptions.properties";

	/**
	 * Each initializer is the default used when the file has no entry for the field.
	 */
	public static Boolean bIdeConsole = Boolean.TRUE;
	public static Boolean bAutoOpen = Boolean.FALSE;
	public static Boolean bAutoBackup = Boolean.FALSE;
	public static Boolean bLogException = Boolean.TRUE;
	public static Boolean bWindowSize = Boolean.TRUE;
	public static Boolean bDispOutCell = Boolean.FALSE;
	public static Boolean bMultiLineExpEditor = Boolean.FALSE;
	public static Boolean bAutoSizeRowHeight = Boolean.TRUE;
	public static Boolean bUseUndo = Boolean.TRUE;
	public static Boolean bAutoCalc = Boolean.TRUE;
	public static Boolean bAutoClearValue = Boolean.FALSE;
	public static Boolean bDrawLinkageFlag = Boolean.TRUE;
	public static Boolean bSkapData = Boolean.FALSE;
	public static Boolean bCellEditable = Boolean.TRUE;
	public static Byte iLookAndFeel = Byte.valueOf((byte) 0);
	/** The language code; null: by GC.LANGUAGE. */
	public static Byte iLocale;
	public static int iConnectTimeout = 10;
	public static short iFontSize = 12;
	public static int iDBRecordCount = 100;
	public static Integer iNodeParallelNum = Integer.valueOf(1);
	public static Integer iCallxParallelNum = Integer.valueOf(1);
	public static Integer iLocalPort;
	public static String sLogFileName;
	public static String sFontName = "Dialog";
	/** The dfx paths, separated by ";". */
	public static String sPaths;
	public static String sMainPath;
	public static String sTempPath;
	public static String sDateFormat;
	public static String sTimeFormat;
	public static String sDateTimeFormat;
	public static String sDefCharsetName;
	public static String sLocalHost;
	public static String sFileBuffer;

	static {
		// A missing file leaves every option at its default.
		File f = new File(GM.getAbsolutePath(FILE));
		if (f.isFile()) {
			try (InputStream in = new FileInputStream(f)) {
				Properties p = new Properties();
				p.load(in);
				for (Field fd : x_fields()) {
					String v = p.getProperty(fd.getName());
					if (v != null) {
						Class<?> t = fd.getType();
						// Conversion goes by field type: String as is, Boolean true only for
						// "true" in any case, Byte and short parsed, and every other type as
						// Integer, which also fills the int fields by unboxing.
						fd.set(null, t == String.class ? v : t == Boolean.class ? Boolean.valueOf(v)
								: t == Byte.class ? (Object) Byte.valueOf(v) : t == short.class ? (Object) Short.valueOf(v) : Integer.valueOf(v));
					}
				}
			} catch (Exception e) {
				// A bad number stops the loop, so fields set before it keep their file values and
				// the rest keep their defaults.
				Logger.error("Cannot read " + f, e);
			}
		}
	}

	private static Vector<Field> x_fields() {
		Vector<Field> v = new Vector<Field>();
		for (Field fd : ConfigOptions.class.getFields()) {
			// Final fields such as FILE are constants, not options.
			if (!Modifier.isFinal(fd.getModifiers())) {
				v.add(fd);
			}
		}
		return v;
	}

	/** Writes the options to the options file. */
	public static void save() throws Exception {
		Properties p = new Properties();
		for (Field fd : x_fields()) {
			Object v = fd.get(null);
			// Null options get no entry, so on the next load they keep their declared defaults.
			if (v != null) {
				p.setProperty(fd.getName(), v.toString());
			}
		}
		File f = new File(GM.getAbsolutePath(FILE));
		// Creates the config folder so the first save does not fail.
		f.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(f)) {
			// Replaces the whole file with the current options.
			p.store(out, null);
		}
	}

	/**
	 * Applies the environment options to Env, paths relative to the home.
	 * @param onStart true when the IDE starts; the same options apply either way
	 */
	public static void applyOptions(boolean onStart) {
		String home = System.getProperty("start.home");
		String[] paths = null;
		if (StringUtils.isValidString(sPaths)) {
			// E.g. "a;b" gives two paths, each resolved against the home.
			paths = sPaths.split(";");
			for (int i = 0; i < paths.length; i++) {
				paths[i] = ConfigUtil.getPath(home, paths[i]);
			}
		}
		// Passes null when no paths are set.
		Env.setPaths(paths);
		String main = ConfigUtil.getPath(home, sMainPath);
		Env.setMainPath(main);
		// The temp path is resolved against the main path, not the home.
		Env.setTempPath(StringUtils.isValidString(sTempPath) ? ConfigUtil.getPath(main, sTempPath) : null);
		// Formats and charset are set only when given, so Env keeps its earlier values otherwise.
		if (StringUtils.isValidString(sDateFormat)) Env.setDateFormat(sDateFormat);
		if (StringUtils.isValidString(sTimeFormat)) Env.setTimeFormat(sTimeFormat);
		if (StringUtils.isValidString(sDateTimeFormat)) Env.setDateTimeFormat(sDateTimeFormat);
		if (StringUtils.isValidString(sDefCharsetName)) Env.setDefaultChartsetName(sDefCharsetName);
		// The local host is passed even when null.
		Env.setLocalHost(sLocalHost);
		if (iLocalPort != null) Env.setLocalPort(iLocalPort.intValue());
		int buf = ConfigUtil.parseBufferSize(sFileBuffer);
		// A size that is not positive is not applied.
		if (buf > 0) Env.setFileBufSize(buf);
		if (iNodeParallelNum != null) Env.setNodeParallelNum(iNodeParallelNum.intValue());
		if (iCallxParallelNum != null) Env.setCallxParallelNum(iCallxParallelNum.intValue());
	}

	/** The names of the log levels, lowest first. */
	public static Vector<String> dispLevels() {
		Vector<String> v = new Vector<String>();
		for (String s : Logger.LEVEL_NAMES) {
			v.add(s);
		}
		return v;
	}
}
