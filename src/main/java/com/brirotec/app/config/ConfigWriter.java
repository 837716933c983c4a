/*
 * Builds a DOM tree for one of two files and serializes it as indented UTF-8 XML to the given
 * stream. Each public method starts a new document in the shared doc field, the helpers add to it,
 * and x_output writes it; because of that field, one instance must not run two writes at once.
 */
package com.brirotec.app.config;

import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.brirotec.common.DBConfig;
import com.brirotec.common.JNDIConfig;
import com.brirotec.ide.common.UnitConfig;
import com.brirotec.parallel.UnitContext.UnitInfo;

/**
 * Writes brirotecConfig.xml, as ConfigHandler reads it, and unit.xml, as the unit server reads it.
 */
public class ConfigWriter implements ConfigConsts {
	/**
	 * Replaced by x_newDocument at the start of each write, so the helpers always add to the
	 * document being built.
	 */
	private Document doc;

	/**
	 * Writes the runtime settings; a null value writes no element.
	 */
	public void write(OutputStream out, BrirotecConfig c) throws Exception {
		Element root = x_newDocument(CONFIG);
		Element runtime = x_add(root, RUNTIME, null);
		// Runtime settings go under Config/Runtime/Ralbetix, with Report and Input as its siblings
		// and Server beside Runtime.
		Element r = x_add(runtime, RALBETIX, null);
		// A null plain value still gets an element, left empty, which ConfigHandler reads back as
		// null; only lists and the DB, JNDI and Server sections are skipped when null.
		x_add(r, LICENSE_FILE, c.getRalbetixLicense());
		x_add(r, CHAR_SET, c.getCharSet());
		x_addList(r, DFX_PATH_LIST, DFX_PATH, c.getDfxPathList());
		x_add(r, DATE_FORMAT, c.getDateFormat());
		x_add(r, TIME_FORMAT, c.getTimeFormat());
		x_add(r, DATE_TIME_FORMAT, c.getDateTimeFormat());
		x_add(r, MAIN_PATH, c.getMainPath());
		x_add(r, TEMP_PATH, c.getTempPath());
		x_add(r, BUF_SIZE, c.getBufSize());
		x_add(r, LOCAL_HOST, c.getLocalHost());
		x_add(r, LOCAL_PORT, c.getLocalPort());
		x_add(r, LOG_LEVEL, c.getLogLevel());
		x_add(r, CALLX_PARALLEL, c.getCallxParallel());
		x_add(r, NODE_PARALLEL, c.getNodeParallel());
		x_add(r, ZONE_LOCK_TRY_TIME, c.getZoneLockTryTime());
		x_addList(r, AUTO_CONNECT_LIST, AUTO_CONNECT, c.getAutoConnectList());
		x_addList(r, IMPORT_LIBS, LIB, c.getImportLibs());
		// An empty DB list still writes DBList, so it reads back as an empty list rather than
		// null.
		if (c.getDBList() != null) {
			Element list = x_add(r, DB_LIST, null);
			for (DBConfig db : c.getDBList()) {
				Element e = x_add(list, DB, null);
				x_attr(e, NAME, db.getName());
				x_attr(e, DRIVER, db.getDriver());
				x_attr(e, URL, db.getUrl());
				x_attr(e, USER, db.getUser());
				x_attr(e, PASSWORD, db.getPassword());
			}
		}
		if (c.getJNDIList() != null) {
			Element list = x_add(r, JNDI_LIST, null);
			for (JNDIConfig j : c.getJNDIList()) {
				x_attr(x_add(list, JNDI, null), NAME, j.getName());
			}
		}
		Element report = x_add(runtime, REPORT, null);
		x_add(report, LICENSE_FILE, c.getReportLicense());
		x_add(report, REPORT_HOME, c.getReportHome());
		x_add(report, STYLE_CONFIG, c.getStyleConfig());
		// Input always holds an inputHome element, empty when no input home is set.
		x_add(x_add(runtime, INPUT, null), INPUT_HOME, c.getInputHome());
		if (c.getServerProperties() != null) {
			Element server = x_add(root, SERVER, null);
			// Each key and value is cast to String, so a non-string entry throws; the order of the
			// entries is not defined.
			for (Map.Entry<Object, Object> p : c.getServerProperties().entrySet()) {
				Element e = x_add(server, PROPERTY, null);
				x_attr(e, NAME, (String) p.getKey());
				x_attr(e, VALUE, (String) p.getValue());
			}
		}
		x_output(out);
	}

	/**
	 * Writes unit.xml: Server, its UnitList of Units, timeouts, interval and Partitions.
	 */
	public void writeUnitConfig(OutputStream out, UnitConfig uc) throws Exception {
		Element root = x_newDocument("Server");
		Element units = x_add(root, "UnitList", null);
		x_attr(units, "loggerProperties", uc.getLoggerProperties());
		// Units are raw objects cast to UnitInfo; another type throws.
		for (Object o : uc.getUnitList()) {
			UnitInfo ui = (UnitInfo) o;
			Element e = x_add(units, "Unit", null);
			x_attr(e, "Host", ui.getHost());
			x_attr(e, "Port", String.valueOf(ui.getPort()));
			x_attr(e, "nodeTask", String.valueOf(ui.getNodeTask()));
			x_attr(e, "callxTask", String.valueOf(ui.getCallxTask()));
		}
		// The numbers are written with String.valueOf, so their text follows the getters' types.
		x_add(root, "tempTimeout", String.valueOf(uc.getTempTimeOutHour()));
		x_add(root, "interval", String.valueOf(uc.getInterval()));
		x_add(root, "proxyTimeout", String.valueOf(uc.getProxyTimeOutHour()));
		Element parts = x_add(root, "Partitions", null);
		for (Object o : uc.getPartList()) {
			// Each partition is a String array whose first two entries are name and path; a
			// shorter array throws, and a null entry leaves its attribute out.
			String[] part = (String[]) o;
			Element e = x_add(parts, "Partition", null);
			x_attr(e, "name", part[0]);
			x_attr(e, "path", part[1]);
		}
		x_output(out);
	}

	private Element x_newDocument(String rootName) throws Exception {
		doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = doc.createElement(rootName);
		doc.appendChild(root);
		return root;
	}

	/** Adds a child element, empty when the text is null. */
	private Element x_add(Element parent, String name, String text) {
		Element e = doc.createElement(name);
		if (text != null) {
			e.setTextContent(text);
		}
		parent.appendChild(e);
		return e;
	}

	/**
	 * A null list writes nothing; an empty one writes the bare list element.
	 */
	private void x_addList(Element parent, String listName, String itemName, List<String> items) {
		if (items != null) {
			Element list = x_add(parent, listName, null);
			for (String s : items) {
				x_add(list, itemName, s);
			}
		}
	}

	private void x_attr(Element e, String name, String value) {
		// A null value leaves the attribute out; on reading, SAX getValue then returns null.
		if (value != null) {
			e.setAttribute(name, value);
		}
	}

	private void x_output(OutputStream out) throws Exception {
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		t.setOutputProperty(OutputKeys.INDENT, "yes");
		t.transform(new DOMSource(doc), new StreamResult(out));
	}
}
