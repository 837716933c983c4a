/*
 * Builds a BrirotecConfig from SAX events: start tags create lists and records from attributes,
 * character data gathers in a buffer, and end tags store that text in the matching setting. A
 * stack of open element names lets an end tag see its parent. An item element must come inside its
 * list element, since adding to a list that was never opened throws.
 */
package com.brirotec.app.config;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Properties;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import com.brirotec.common.DBConfig;
import com.brirotec.common.JNDIConfig;

/**
 * Reads brirotecConfig.xml, as ConfigWriter writes it, into a BrirotecConfig.
 */
public class ConfigHandler extends DefaultHandler implements ConfigConsts {
	private BrirotecConfig config = new BrirotecConfig();
	/**
	 * Pushed in startElement and popped in endElement; after the pop, peek gives the parent of the
	 * element that ends.
	 */
	private LinkedList<String> path = new LinkedList<String>();
	private StringBuilder text = new StringBuilder();

	public BrirotecConfig getBrirotecConfig() {
		return config;
	}

	public void startElement(String uri, String localName, String qName, Attributes atts) {
		// Clearing at each start and end tag keeps the text between tags, and that of nested
		// elements, out of a value.
		text.setLength(0);
		switch (qName) {
		case DFX_PATH_LIST: config.setDfxPathList(new ArrayList<String>()); break;
		case AUTO_CONNECT_LIST: config.setAutoConnectList(new ArrayList<String>()); break;
		case IMPORT_LIBS: config.setImportLibs(new ArrayList<String>()); break;
		case DB_LIST: config.setDBList(new ArrayList<DBConfig>()); break;
		case JNDI_LIST: config.setJNDIList(new ArrayList<JNDIConfig>()); break;
		case SERVER: config.setServerProperties(new Properties()); break;
		case DB:
			DBConfig db = new DBConfig();
			db.setName(atts.getValue(NAME));
			db.setDriver(atts.getValue(DRIVER));
			db.setUrl(atts.getValue(URL));
			db.setUser(atts.getValue(USER));
			db.setPassword(atts.getValue(PASSWORD));
			config.getDBList().add(db);
			break;
		case JNDI:
			JNDIConfig jndi = new JNDIConfig();
			jndi.setName(atts.getValue(NAME));
			config.getJNDIList().add(jndi);
			break;
		case PROPERTY:
			config.getServerProperties().setProperty(atts.getValue(NAME), atts.getValue(VALUE));
			break;
		}
		path.push(qName);
	}

	public void characters(char[] ch, int start, int length) {
		// A parser may deliver one text node in several calls, so the pieces are appended.
		text.append(ch, start, length);
	}

	public void endElement(String uri, String localName, String qName) {
		// Popping first makes peek return the parent, which licenseFile needs.
		path.pop();
		// An empty element stands for a value that is not set.
		String s = text.length() == 0 ? null : text.toString();
		text.setLength(0);
		switch (qName) {
		case LICENSE_FILE:
			// Example: licenseFile inside Report sets the report licence; inside Ralbetix, or any
			// other parent, it sets the Ralbetix licence.
			if (REPORT.equals(path.peek())) {
				config.setReportLicense(s);
			} else {
				config.setRalbetixLicense(s);
			}
			break;
		case CHAR_SET: config.setCharSet(s); break;
		case DFX_PATH: config.getDfxPathList().add(s); break;
		case DATE_FORMAT: config.setDateFormat(s); break;
		case TIME_FORMAT: config.setTimeFormat(s); break;
		case DATE_TIME_FORMAT: config.setDateTimeFormat(s); break;
		case MAIN_PATH: config.setMainPath(s); break;
		case TEMP_PATH: config.setTempPath(s); break;
		case BUF_SIZE: config.setBufSize(s); break;
		case LOCAL_HOST: config.setLocalHost(s); break;
		case LOCAL_PORT: config.setLocalPort(s); break;
		case LOG_LEVEL: config.setLogLevel(s); break;
		case CALLX_PARALLEL: config.setCallxParallel(s); break;
		case NODE_PARALLEL: config.setNodeParallel(s); break;
		case ZONE_LOCK_TRY_TIME: config.setZoneLockTryTime(s); break;
		case AUTO_CONNECT: config.getAutoConnectList().add(s); break;
		case LIB: config.getImportLibs().add(s); break;
		case REPORT_HOME: config.setReportHome(s); break;
		case STYLE_CONFIG: config.setStyleConfig(s); break;
		case INPUT_HOME: config.setInputHome(s); break;
		}
	}
}
