package com.ralbetix.jdbc;

import com.brirotec.common.MessageManager;

/**
 * The messages of the driver.
 */
public class JDBCMessage {
	public static MessageManager get() {
		return MessageManager.getManager("com.ralbetix.jdbc.jdbcMessage");
	}
}
