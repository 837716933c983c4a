package com.brirotec.ide.common;

import com.brirotec.app.config.BrirotecConfig;

/**
 * Global variables of the IDE.
 */
public class GV {
	/** The main window; null in the standalone unit server console. */
	public static AppFrame appFrame;
	/** The loaded runtime configuration. */
	public static BrirotecConfig config;
	public static DataSourceListModel dsModel;
	/** The folder last chosen in a file dialog. */
	public static String lastDirectory;
}
