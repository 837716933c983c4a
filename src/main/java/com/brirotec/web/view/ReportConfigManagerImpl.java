/*
 * Holds one process-wide map of parameters. setInputStream parses XML, gathers every init-param
 * element found anywhere in the document into a fresh map and then swaps that map in. Both methods
 * lock the instance, so a reader sees either the old set or the new one in full.
 */
package com.brirotec.web.view;

import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads a config of init parameters, each an element init-param with a param-name and a
 * param-value child, under any root element.
 */
public class ReportConfigManagerImpl implements IReportConfigManager {
	private static ReportConfigManagerImpl instance = new ReportConfigManagerImpl();

	private HashMap<String, String> params = new HashMap<String, String>();

	public static IReportConfigManager getInstance() {
		return instance;
	}

	public synchronized void setInputStream(InputStream in) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		NodeList list = dbf.newDocumentBuilder().parse(in).getElementsByTagName("init-param");
		HashMap<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < list.getLength(); i++) {
			Element e = (Element) list.item(i);
			// A later init-param with the same name overrides an earlier one, and a missing
			// param-name or param-value is stored as null.
			map.put(x_text(e, "param-name"), x_text(e, "param-value"));
		}
		params = map;
	}

	public synchronized String getInitParameter(String name) {
		return params.get(name);
	}

	private static String x_text(Element e, String name) {
		NodeList l = e.getElementsByTagName(name);
		// The search covers all descendants, so a nested element with this name also counts; the
		// first match in document order is used, trimmed.
		return l.getLength() == 0 ? null : l.item(0).getTextContent().trim();
	}
}
