package com.brirotec.web.view;

import java.io.InputStream;

/**
 * A config of named init parameters.
 */
public interface IReportConfigManager {
	/** Reads the parameters from the stream, replacing those read before. */
	void setInputStream(InputStream in) throws Exception;

	/** Returns the value of the parameter, or null. */
	String getInitParameter(String name);
}
