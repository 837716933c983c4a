package com.brirotec.dm;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import com.brirotec.common.DBSession;
import com.brirotec.common.RQException;

/**
 * A database of a session: runs SQL over its JDBC connection, passing the values as parameters.
 * Database errors are thrown as RQException with the SQLException as cause.
 */
public class DBObject {
	private DBSession session;

	public DBObject(DBSession session) {
		this.session = session;
	}

	/**
	 * Runs a query and returns its rows as a Table named by the column labels.
	 * @param types unused: the values are set with setObject
	 */
	public Object query(String sql, Object[] params, byte[] types, String opt, Context ctx) {
		return x_run(sql, params, true);
	}

	/** Runs a query and returns its first row: the value when it has one column, else the values; null when no row. */
	public Object query1(String sql, Object[] params, byte[] types, String opt) {
		Table t = (Table) x_run(sql, params, true);
		if (t.length() == 0) return null;
		Object[] r = t.getRecord(1);
		return r.length == 1 ? r[0] : r;
	}

	/** Runs a statement and returns its update count, or its rows as a Table when it gives rows. */
	public Object execute(String sql, Object[] params, byte[] types, String opt) {
		return x_run(sql, params, false);
	}

	private Object x_run(String sql, Object[] params, boolean query) {
		try (PreparedStatement st = ((Connection) session.getSession()).prepareStatement(sql)) {
			for (int i = 0; params != null && i < params.length; i++) {
				st.setObject(i + 1, params[i]);
			}
			if (!query && !st.execute()) {
				return st.getUpdateCount();
			}
			try (ResultSet rs = query ? st.executeQuery() : st.getResultSet()) {
				ResultSetMetaData md = rs.getMetaData();
				String[] names = new String[md.getColumnCount()];
				for (int c = 0; c < names.length; c++) {
					names[c] = md.getColumnLabel(c + 1);
				}
				Table t = new Table(names);
				while (rs.next()) {
					Object[] r = new Object[names.length];
					for (int c = 0; c < r.length; c++) {
						r[c] = rs.getObject(c + 1);
					}
					t.newLast(r);
				}
				return t;
			}
		} catch (SQLException e) {
			throw new RQException(e.getMessage(), e);
		}
	}
}
