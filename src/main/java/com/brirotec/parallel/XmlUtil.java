package com.brirotec.parallel;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * DOM helpers; element and attribute names match ignoring case.
 */
public class XmlUtil {
	/** Returns the first child element of the name, or null. */
	public static Node findSonNode(Node parent, String name) {
		NodeList nl = parent.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			if (nl.item(i).getNodeName().equalsIgnoreCase(name)) {
				return nl.item(i);
			}
		}
		return null;
	}

	/** Returns the value of the node's attribute, or null. */
	public static String getAttribute(Node node, String name) {
		NamedNodeMap m = node.getAttributes();
		for (int i = 0; m != null && i < m.getLength(); i++) {
			if (m.item(i).getNodeName().equalsIgnoreCase(name)) {
				return m.item(i).getNodeValue();
			}
		}
		return null;
	}

	/** Returns the text of the node; null for no node. */
	public static String getNodeValue(Node node) {
		return node == null ? null : node.getTextContent();
	}
}
