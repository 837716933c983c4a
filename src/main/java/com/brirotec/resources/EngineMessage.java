package com.brirotec.resources;

import com.brirotec.common.MessageManager;

/**
 * The messages of the engine bundle.
 */
public class EngineMessage {
	public static MessageManager get() {
		return MessageManager.getManager("com.brirotec.resources.engineMessage");
	}
}
