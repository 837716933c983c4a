package com.ralbetix.jdbc;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetMetaDataImpl;
import javax.sql.rowset.RowSetProvider;

import com.brirotec.dm.Table;

/**
 * The rows of a query or of a metadata list, opened as a java.sql.ResultSet (a CachedRowSet
 * filled with them). The type of a column is taken from its first value that is not null.
 */
public class ResultSet {
	/** The columns of the metadata lists by type: 1 procedures, 2 procedure columns, 3 schemas, 4 tables. */
	private static final String[][] COLUMNS = { { "PROCEDURE_NAME", "PROCEDURE_FILE" },
			{ "PROCEDURE_NAME", "COLUMN_NAME" }, { "TABLE_SCHEM" }, { "TABLE_NAME" } };

	private Table table;

	/**
	 * A metadata list.
	 * @param type 1 to 4, see COLUMNS
	 * @param infos one String[] per column, all of the same length; null for no rows
	 */
	public ResultSet(byte type, ArrayList infos) {
		table = new Table(COLUMNS[type - 1]);
		int n = infos == null ? 0 : ((String[]) infos.get(0)).length;
		for (int r = 0; r < n; r++) {
			Object[] row = new Object[infos.size()];
			for (int c = 0; c < row.length; c++) {
				row[c] = ((String[]) infos.get(c))[r];
			}
			table.newLast(row);
		}
	}

	/** The rows of a query. */
	public ResultSet(Table table) {
		this.table = table;
	}

	/** Opens a new result set over the rows, before the first. */
	public java.sql.ResultSet open() throws SQLException {
		String[] names = table.dataStruct().getFieldNames();
		RowSetMetaDataImpl md = new RowSetMetaDataImpl();
		md.setColumnCount(names.length);
		for (int c = 1; c <= names.length; c++) {
			md.setColumnName(c, names[c - 1]);
			md.setColumnLabel(c, names[c - 1]);
			md.setColumnType(c, x_type(c - 1));
		}
		CachedRowSet rs = RowSetProvider.newFactory().createCachedRowSet();
		rs.setMetaData(md);
		for (int r = 1; r <= table.length(); r++) {
			rs.moveToInsertRow();
			Object[] row = table.getRecord(r);
			for (int c = 0; c < row.length; c++) {
				rs.updateObject(c + 1, row[c]);
			}
			rs.insertRow();
		}
		rs.moveToCurrentRow();
		rs.beforeFirst();
		return rs;
	}

	/** The java.sql.Types of a column, from its first value that is not null; VARCHAR when none. */
	private int x_type(int c) {
		for (int r = 1; r <= table.length(); r++) {
			Object v = table.getRecord(r)[c];
			if (v == null) continue;
			if (v instanceof Integer || v instanceof Short || v instanceof Byte) return Types.INTEGER;
			if (v instanceof Long) return Types.BIGINT;
			if (v instanceof Double || v instanceof Float) return Types.DOUBLE;
			if (v instanceof BigDecimal) return Types.DECIMAL;
			if (v instanceof Boolean) return Types.BOOLEAN;
			if (v instanceof java.sql.Timestamp) return Types.TIMESTAMP;
			if (v instanceof java.sql.Date) return Types.DATE;
			if (v instanceof java.sql.Time) return Types.TIME;
			return v instanceof String ? Types.VARCHAR : Types.JAVA_OBJECT;
		}
		return Types.VARCHAR;
	}
}
