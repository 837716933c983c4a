package com.brirotec.ide.dfx.resources;

import com.brirotec.common.MessageManager;

/**
 * The messages of the dfx IDE bundle (unit server tools and the file store window).
 */
public class IdeDfxMessage {
	public static MessageManager get() {
		return MessageManager.getManager("com.brirotec.ide.dfx.resources.ideDfxMessage");
	}
}
