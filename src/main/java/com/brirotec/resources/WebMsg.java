package com.brirotec.resources;

import javax.servlet.http.HttpServletRequest;

import com.brirotec.common.MessageManager;

/**
 * The messages of the web calc table.
 */
public class WebMsg {
	public static MessageManager get() {
		return MessageManager.getManager("com.brirotec.resources.webMsg");
	}

	/** Returns the message of the key for the request. */
	public static String getMessage(HttpServletRequest request, String key) {
		return get().getMessage(key);
	}
}
