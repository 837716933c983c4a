package com.brirotec.ide.gex.resources;

import com.brirotec.common.MessageManager;

/**
 * The messages of the calc-table designer bundle.
 */
public class IdeGexMessage {
	public static MessageManager get() {
		return MessageManager.getManager("com.brirotec.ide.gex.resources.ideGexMessage");
	}
}
