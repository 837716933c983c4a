package com.brirotec.expression;

import com.brirotec.dm.Context;

/**
 * The parameters of a command split into values and their types.
 */
public class ParamInfo2 {
	private Object[] values;

	private ParamInfo2(Object[] values) {
		this.values = values;
	}

	/** Reads the parameters of a function; the name and flags are kept for its messages. */
	public static ParamInfo2 parse(IParam param, String funcName, boolean canNull, boolean repeat) {
		return new ParamInfo2(param.getValues());
	}

	/** The values. */
	public Object[] getValues1(Context ctx) { return values; }

	/** The types of the values: none is given, so every entry is null. */
	public Object[] getValues2(Context ctx) { return new Object[values.length]; }
}
