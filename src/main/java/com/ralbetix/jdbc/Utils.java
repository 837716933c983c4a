package com.ralbetix.jdbc;

import com.brirotec.common.Logger;

/**
 * Helpers of the driver.
 */
public class Utils {
	/** Traces a call of the driver at the debug level. */
	public static void Log(String s) {
		Logger.debug(s);
	}
}
