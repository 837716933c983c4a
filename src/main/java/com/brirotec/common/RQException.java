package com.brirotec.common;

/**
 * The unchecked exception of the runtime.
 */
public class RQException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public RQException(String msg) {
		super(msg);
	}

	public RQException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
