package com.brirotec.ide.common.resources;

import com.brirotec.common.MessageManager;

/**
 * The messages of the common IDE bundle.
 */
public class IdeCommonMessage {
	public static MessageManager get() {
		return MessageManager.getManager("com.brirotec.ide.common.resources.ideCommonMessage");
	}
}
