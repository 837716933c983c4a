package com.brirotec.parallel.resources;

import com.brirotec.common.MessageManager;

/**
 * The messages of the unit server.
 */
public class ParallelMessage {
	public static MessageManager get() {
		return MessageManager.getManager("com.brirotec.parallel.resources.parallelMessage");
	}
}
