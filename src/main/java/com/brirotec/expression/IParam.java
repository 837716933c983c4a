package com.brirotec.expression;

/**
 * The parameters of a command: the values given for its ? marks, in order.
 */
public class IParam {
	private Object[] values;

	public IParam(Object[] values) {
		this.values = values;
	}

	public Object[] getValues() { return values; }
}
