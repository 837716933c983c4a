package com.brirotec.common;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Formats the messages of one properties bundle with MessageFormat.
 */
public class MessageManager {
	private static HashMap<String, MessageManager> managers = new HashMap<String, MessageManager>();

	private ResourceBundle bundle;

	private MessageManager(String bundleName) {
		bundle = ResourceBundle.getBundle(bundleName);
	}

	/**
	 * Returns the manager of the bundle, loading it once.
	 * @param bundleName base name of the bundle, such as com.brirotec.resources.appMessage
	 */
	public static synchronized MessageManager getManager(String bundleName) {
		MessageManager mm = managers.get(bundleName);
		if (mm == null) {
			mm = new MessageManager(bundleName);
			managers.put(bundleName, mm);
		}
		return mm;
	}

	/**
	 * Returns the text of the key with its arguments filled in; an unknown key is returned as is.
	 */
	public String getMessage(String key, Object... args) {
		String text;
		try {
			text = bundle.getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
		if (args == null || args.length == 0) {
			return text;
		}
		return MessageFormat.format(text, args);
	}
}
