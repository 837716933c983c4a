package com.brirotec.expression;

import com.brirotec.common.DBSession;
import com.brirotec.dm.Context;
import com.brirotec.dm.DBObject;

/**
 * An expression of a command. The only form used here is a database name, which resolves to a
 * DBObject over the context's session of that name.
 */
public class Expression {
	private String text;

	public Expression(String text) {
		this.text = text;
	}

	/** Returns the DBObject of the named session of the context, or null when it has none. */
	public Object calculate(Context ctx) {
		DBSession dbs = ctx.getDBSession(text);
		return dbs == null ? null : new DBObject(dbs);
	}
}
