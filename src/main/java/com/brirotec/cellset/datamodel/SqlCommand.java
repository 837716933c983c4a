package com.brirotec.cellset.datamodel;

import com.brirotec.dm.Context;
import com.brirotec.expression.Expression;
import com.brirotec.expression.IParam;

/**
 * A SQL command made from statement text: an optional $(name) prefix names the database, the
 * rest is the SQL, whose ? marks take the given values.
 */
public class SqlCommand {
	private String db, sql;
	private Object[] params;

	/**
	 * @param text the statement text, such as "$(demo)select * from T where id=?"
	 * @param params the values of the ? marks, or null
	 */
	public SqlCommand(String text, Object[] params) {
		sql = text == null ? null : text.trim();
		if (sql != null && sql.startsWith("$(")) {
			int end = sql.indexOf(')');
			db = sql.substring(2, end < 0 ? sql.length() : end).trim();
			sql = end < 0 ? null : sql.substring(end + 1).trim();
		}
		this.params = params;
	}

	/** The database name, or null. */
	public String getDb() { return db; }

	/** The expression of the database, or null when the command names none. */
	public Expression getDbExpression(PgmCellSet cs, Context ctx) {
		return db == null ? null : new Expression(db);
	}

	public String getSql() { return sql; }

	/** The parameters, or null when there are no values. */
	public IParam getParam(PgmCellSet cs, Context ctx) {
		return params == null || params.length == 0 ? null : new IParam(params);
	}

	/** The options; a command from statement text has none. */
	public String getOption() { return null; }

	/** Whether the SQL is a query: it starts with select or with. */
	public boolean isQuery() {
		String s = sql == null ? "" : sql.toLowerCase();
		return s.startsWith("select") || s.startsWith("with");
	}
}
