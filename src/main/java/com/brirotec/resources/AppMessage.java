package com.brirotec.resources;

import com.brirotec.common.MessageManager;

/**
 * The messages of the app bundle.
 */
public class AppMessage {
	public static MessageManager get() {
		return MessageManager.getManager("com.brirotec.resources.appMessage");
	}
}
