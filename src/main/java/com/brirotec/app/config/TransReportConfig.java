package com.brirotec.app.config;

import java.io.InputStream;

import com.brirotec.web.view.IReportConfigManager;
import com.brirotec.web.view.ReportConfigManagerImpl;

/**
 * Converts the old report config, a list of init parameters, into the report settings of a
 * BrirotecConfig.
 */
public class TransReportConfig {
	/**
	 * Copies the parameters license, reportFileHome and styleConfig that are set.
	 */
	public static void transOldConfig(InputStream in, BrirotecConfig config) throws Exception {
		IReportConfigManager rcm = ReportConfigManagerImpl.getInstance();
		rcm.setInputStream(in);
		String s = rcm.getInitParameter("license");
		if (s != null && s.trim().length() > 0) {
			config.setReportLicense(s);
		}
		s = rcm.getInitParameter("reportFileHome");
		if (s != null && s.trim().length() > 0) {
			config.setReportHome(s);
		}
		s = rcm.getInitParameter("styleConfig");
		if (s != null && s.trim().length() > 0) {
			config.setStyleConfig(s);
		}
	}
}
