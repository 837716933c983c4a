/*
 * Runs SQL for an InternalConnection as a JDBC statement. Every execute form goes through x_run.
 * It checks the connection and the statement, clears the last result, and sends a SqlCommand of
 * the text and values to con.runSqlCmd. A Table answer is kept as an open ResultSet and a Number
 * answer as the update count; x_query and x_update then insist on one kind. Plain forms take their
 * text per call, while the no-argument forms send the text given at creation with the values the
 * index setters placed through x_set.
 */
package com.ralbetix.jdbc;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.*;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import com.brirotec.cellset.datamodel.SqlCommand;
import com.brirotec.common.Logger;
import com.brirotec.common.RQException;
import com.brirotec.dm.Table;

/**
 * A statement of an InternalConnection, in its plain form (SQL given to each execute) and its
 * prepared form (SQL given at creation, ? values set by index). The SQL runs as a SqlCommand
 * through InternalConnection.runSqlCmd. Named and output parameters, batches and cancel are not
 * supported: they log error.methodnotimpl; the other unsupported methods answer plain values.
 */
public class InternalCStatement implements CallableStatement {
	/**
	 * The connection checked before each run and returned by getConnection.
	 */
	private InternalConnection con;
	/**
	 * An id given by the creator; getID returns it and nothing else here reads it.
	 */
	private int id;
	/**
	 * The prepared text. It is null for a statement made with the two-argument constructor, whose
	 * runs take their text as an argument.
	 */
	private String sql;
	/**
	 * Entry i-1 holds the value of ? mark i; unset marks below the highest set one stay null.
	 */
	private ArrayList<Object> params = new ArrayList<Object>();
	/**
	 * The result of the last run. result is its open set or null, updateCount is its count or -1,
	 * and at most one of them is set.
	 */
	private java.sql.ResultSet result;
	private int updateCount = -1;
	/**
	 * Set by close only; nothing here resets it.
	 */
	private boolean closed;

	public InternalCStatement(InternalConnection con, int id) {
		this(con, id, null);
	}

	public InternalCStatement(InternalConnection con, int id, String sql) {
		this.con = con;
		this.id = id;
		this.sql = sql;
	}

	public int getID() { return id; }

	/**
	 * Runs the text with the values and keeps its result set or update count.
	 * @return whether it gave a result set
	 */
	private boolean x_run(String text, Object[] values) throws SQLException {
		// The connection is checked before the statement, so a closed connection reports
		// error.conclosed even on a closed statement.
		if (con.isClosed()) throw new SQLException(JDBCMessage.get().getMessage("error.conclosed"));
		if (closed) throw new SQLException(JDBCMessage.get().getMessage("error.stmtclosed"));
		// Cleared before running, so a run that throws leaves neither the previous set nor the
		// previous count visible.
		result = null;
		updateCount = -1;
		Object val;
		try {
			// values is null for plain runs and an array of params for prepared ones.
			val = con.runSqlCmd(new SqlCommand(text, values));
		} catch (RQException e) {
			// An SQLException carried as the cause is rethrown as is, keeping its state and code.
			// Any other RQException is wrapped with its message.
			throw e.getCause() instanceof SQLException ? (SQLException) e.getCause() : new SQLException(e.getMessage(), e);
		}
		// A Table answers a result set, and a Number answers an update count narrowed by intValue.
		// Any other value, null included, leaves both cleared, so the run returns false and
		// getUpdateCount gives -1.
		if (val instanceof Table) {
			result = new ResultSet((Table) val).open();
		} else if (val instanceof Number) {
			updateCount = ((Number) val).intValue();
		}
		return result != null;
	}

	private java.sql.ResultSet x_query(String text, Object[] values) throws SQLException {
		// The command has already run when error.notquery is thrown, so an update sent through
		// executeQuery still takes effect.
		if (!x_run(text, values)) throw new SQLException(JDBCMessage.get().getMessage("error.notquery", text));
		return result;
	}

	private int x_update(String text, Object[] values) throws SQLException {
		// Likewise, the query has run before error.isquery is thrown. A run that gives neither a
		// set nor a number returns -1.
		if (x_run(text, values)) throw new SQLException(JDBCMessage.get().getMessage("error.isquery", text));
		return updateCount;
	}

	/** Sets the value of the ? mark i, counted from 1. */
	private void x_set(int i, Object v) {
		while (params.size() < i) params.add(null);
		// Pads with nulls up to i, then sets: setting mark 3 on an empty list gives null, null, v.
		// An i below 1 fails in set with a negative index.
		params.set(i - 1, v);
	}

	private static void x_no(String method) {
		// Only logs at debug level and returns, so the caller carries on as if the call had
		// worked.
		Logger.debug(JDBCMessage.get().getMessage("error.methodnotimpl", method));
	}

	/**
	 * The plain forms pass null values, so params is not used even when marks were set.
	 */
	public java.sql.ResultSet executeQuery(String a) throws SQLException { return x_query(a, null); }
	public int executeUpdate(String a) throws SQLException { return x_update(a, null); }
	public boolean execute(String a) throws SQLException { return x_run(a, null); }
	/**
	 * The prepared forms send the text from creation with the values set so far. params is kept
	 * after the run, so a second execute reuses them until clearParameters.
	 */
	public java.sql.ResultSet executeQuery() throws SQLException { return x_query(sql, params.toArray()); }
	public int executeUpdate() throws SQLException { return x_update(sql, params.toArray()); }
	public boolean execute() throws SQLException { return x_run(sql, params.toArray()); }
	/**
	 * The key-generation and column arguments are ignored; these run as the plain forms.
	 */
	public int executeUpdate(String a, int b) throws SQLException { return executeUpdate(a); }
	public int executeUpdate(String a, int[] b) throws SQLException { return executeUpdate(a); }
	public int executeUpdate(String a, String[] b) throws SQLException { return executeUpdate(a); }
	public boolean execute(String a, int b) throws SQLException { return execute(a); }
	public boolean execute(String a, int[] b) throws SQLException { return execute(a); }
	public boolean execute(String a, String[] b) throws SQLException { return execute(a); }
	/**
	 * These answer what the last run kept, without running anything.
	 */
	public java.sql.ResultSet getResultSet() { return result; }
	public int getUpdateCount() { return updateCount; }

	/** There is one result only: this drops it. */
	public boolean getMoreResults() {
		// Clearing both gives getUpdateCount -1 with a false return, which JDBC reads as no more
		// results.
		result = null;
		updateCount = -1;
		return false;
	}

	public boolean getMoreResults(int a) { return getMoreResults(); }
	/**
	 * After this, prepared runs pass an empty array until marks are set again.
	 */
	public void clearParameters() { params.clear(); }
	public Connection getConnection() { return con; }
	/**
	 * Only sets the flag. Later runs throw error.stmtclosed, while getResultSet still answers the
	 * last set.
	 */
	public void close() { closed = true; }
	public boolean isClosed() { return closed; }

	/**
	 * Output parameter getters answer null, false or zero for any index or name, since no output
	 * parameter is ever registered; wasNull answers false.
	 */
	public <T> T getObject(String a, Class<T> b) { return null; }
	public <T> T getObject(int a, Class<T> b) { return null; }
	public Array getArray(String a) { return null; }
	public Array getArray(int a) { return null; }
	public BigDecimal getBigDecimal(String a) { return null; }
	public BigDecimal getBigDecimal(int a) { return null; }
	public BigDecimal getBigDecimal(int a, int b) { return null; }
	public Blob getBlob(String a) { return null; }
	public Blob getBlob(int a) { return null; }
	public Clob getClob(String a) { return null; }
	public Clob getClob(int a) { return null; }
	public Date getDate(String a) { return null; }
	public Date getDate(String a, Calendar b) { return null; }
	public Date getDate(int a) { return null; }
	public Date getDate(int a, Calendar b) { return null; }
	public NClob getNClob(String a) { return null; }
	public NClob getNClob(int a) { return null; }
	public Object getObject(String a) { return null; }
	public Object getObject(String a, Map<String, Class<?>> b) { return null; }
	public Object getObject(int a) { return null; }
	public Object getObject(int a, Map<String, Class<?>> b) { return null; }
	public Reader getCharacterStream(String a) { return null; }
	public Reader getCharacterStream(int a) { return null; }
	public Reader getNCharacterStream(String a) { return null; }
	public Reader getNCharacterStream(int a) { return null; }
	public Ref getRef(String a) { return null; }
	public Ref getRef(int a) { return null; }
	public RowId getRowId(String a) { return null; }
	public RowId getRowId(int a) { return null; }
	public SQLXML getSQLXML(String a) { return null; }
	public SQLXML getSQLXML(int a) { return null; }
	public String getNString(String a) { return null; }
	public String getNString(int a) { return null; }
	public String getString(String a) { return null; }
	public String getString(int a) { return null; }
	public Time getTime(String a) { return null; }
	public Time getTime(String a, Calendar b) { return null; }
	public Time getTime(int a) { return null; }
	public Time getTime(int a, Calendar b) { return null; }
	public Timestamp getTimestamp(String a) { return null; }
	public Timestamp getTimestamp(String a, Calendar b) { return null; }
	public Timestamp getTimestamp(int a) { return null; }
	public Timestamp getTimestamp(int a, Calendar b) { return null; }
	public URL getURL(String a) { return null; }
	public URL getURL(int a) { return null; }
	public boolean getBoolean(String a) { return false; }
	public boolean getBoolean(int a) { return false; }
	public boolean wasNull() { return false; }
	public byte getByte(String a) { return 0; }
	public byte getByte(int a) { return 0; }
	public byte[] getBytes(String a) { return null; }
	public byte[] getBytes(int a) { return null; }
	public double getDouble(String a) { return 0; }
	public double getDouble(int a) { return 0; }
	public float getFloat(String a) { return 0; }
	public float getFloat(int a) { return 0; }
	public int getInt(String a) { return 0; }
	public int getInt(int a) { return 0; }
	public long getLong(String a) { return 0; }
	public long getLong(int a) { return 0; }
	public short getShort(String a) { return 0; }
	public short getShort(int a) { return 0; }
	/**
	 * Registering an output parameter only logs, so the getters above never receive a value.
	 */
	public void registerOutParameter(String a, int b) { x_no("registerOutParameter()"); }
	public void registerOutParameter(String a, int b, String c) { x_no("registerOutParameter()"); }
	public void registerOutParameter(String a, int b, int c) { x_no("registerOutParameter()"); }
	public void registerOutParameter(int a, int b) { x_no("registerOutParameter()"); }
	public void registerOutParameter(int a, int b, String c) { x_no("registerOutParameter()"); }
	public void registerOutParameter(int a, int b, int c) { x_no("registerOutParameter()"); }
	/**
	 * Setters by name log and drop their value: it never reaches params, so the SQL gets nothing
	 * for it.
	 */
	public void setAsciiStream(String a, InputStream b) { x_no("setAsciiStream()"); }
	public void setAsciiStream(String a, InputStream b, int c) { x_no("setAsciiStream()"); }
	public void setAsciiStream(String a, InputStream b, long c) { x_no("setAsciiStream()"); }
	public void setBigDecimal(String a, BigDecimal b) { x_no("setBigDecimal()"); }
	public void setBinaryStream(String a, InputStream b) { x_no("setBinaryStream()"); }
	public void setBinaryStream(String a, InputStream b, int c) { x_no("setBinaryStream()"); }
	public void setBinaryStream(String a, InputStream b, long c) { x_no("setBinaryStream()"); }
	public void setBlob(String a, Blob b) { x_no("setBlob()"); }
	public void setBlob(String a, InputStream b) { x_no("setBlob()"); }
	public void setBlob(String a, InputStream b, long c) { x_no("setBlob()"); }
	public void setBoolean(String a, boolean b) { x_no("setBoolean()"); }
	public void setByte(String a, byte b) { x_no("setByte()"); }
	public void setBytes(String a, byte[] b) { x_no("setBytes()"); }
	public void setCharacterStream(String a, Reader b) { x_no("setCharacterStream()"); }
	public void setCharacterStream(String a, Reader b, int c) { x_no("setCharacterStream()"); }
	public void setCharacterStream(String a, Reader b, long c) { x_no("setCharacterStream()"); }
	public void setClob(String a, Clob b) { x_no("setClob()"); }
	public void setClob(String a, Reader b) { x_no("setClob()"); }
	public void setClob(String a, Reader b, long c) { x_no("setClob()"); }
	public void setDate(String a, Date b) { x_no("setDate()"); }
	public void setDate(String a, Date b, Calendar c) { x_no("setDate()"); }
	public void setDouble(String a, double b) { x_no("setDouble()"); }
	public void setFloat(String a, float b) { x_no("setFloat()"); }
	public void setInt(String a, int b) { x_no("setInt()"); }
	public void setLong(String a, long b) { x_no("setLong()"); }
	public void setNCharacterStream(String a, Reader b) { x_no("setNCharacterStream()"); }
	public void setNCharacterStream(String a, Reader b, long c) { x_no("setNCharacterStream()"); }
	public void setNClob(String a, NClob b) { x_no("setNClob()"); }
	public void setNClob(String a, Reader b) { x_no("setNClob()"); }
	public void setNClob(String a, Reader b, long c) { x_no("setNClob()"); }
	public void setNString(String a, String b) { x_no("setNString()"); }
	public void setNull(String a, int b) { x_no("setNull()"); }
	public void setNull(String a, int b, String c) { x_no("setNull()"); }
	public void setObject(String a, Object b) { x_no("setObject()"); }
	public void setObject(String a, Object b, int c) { x_no("setObject()"); }
	public void setObject(String a, Object b, int c, int d) { x_no("setObject()"); }
	public void setRowId(String a, RowId b) { x_no("setRowId()"); }
	public void setSQLXML(String a, SQLXML b) { x_no("setSQLXML()"); }
	public void setShort(String a, short b) { x_no("setShort()"); }
	public void setString(String a, String b) { x_no("setString()"); }
	public void setTime(String a, Time b) { x_no("setTime()"); }
	public void setTime(String a, Time b, Calendar c) { x_no("setTime()"); }
	public void setTimestamp(String a, Timestamp b) { x_no("setTimestamp()"); }
	public void setTimestamp(String a, Timestamp b, Calendar c) { x_no("setTimestamp()"); }
	public void setURL(String a, URL b) { x_no("setURL()"); }
	/**
	 * Neither parameter nor result metadata is available; both answer null.
	 */
	public ParameterMetaData getParameterMetaData() { return null; }
	public ResultSetMetaData getMetaData() { return null; }
	/**
	 * Batches are not kept: addBatch logs and executeBatch later answers null.
	 */
	public void addBatch() { x_no("addBatch()"); }
	/**
	 * Setters by index store the value at its mark. Length, Calendar, target type and scale
	 * arguments are dropped, so a date set with a Calendar is stored as the bare Date.
	 */
	public void setArray(int a, Array b) { x_set(a, b); }
	public void setAsciiStream(int a, InputStream b) { x_set(a, b); }
	public void setAsciiStream(int a, InputStream b, int c) { x_set(a, b); }
	public void setAsciiStream(int a, InputStream b, long c) { x_set(a, b); }
	public void setBigDecimal(int a, BigDecimal b) { x_set(a, b); }
	public void setBinaryStream(int a, InputStream b) { x_set(a, b); }
	public void setBinaryStream(int a, InputStream b, int c) { x_set(a, b); }
	public void setBinaryStream(int a, InputStream b, long c) { x_set(a, b); }
	public void setBlob(int a, Blob b) { x_set(a, b); }
	public void setBlob(int a, InputStream b) { x_set(a, b); }
	public void setBlob(int a, InputStream b, long c) { x_set(a, b); }
	public void setBoolean(int a, boolean b) { x_set(a, b); }
	public void setByte(int a, byte b) { x_set(a, b); }
	public void setBytes(int a, byte[] b) { x_set(a, b); }
	public void setCharacterStream(int a, Reader b) { x_set(a, b); }
	public void setCharacterStream(int a, Reader b, int c) { x_set(a, b); }
	public void setCharacterStream(int a, Reader b, long c) { x_set(a, b); }
	public void setClob(int a, Clob b) { x_set(a, b); }
	public void setClob(int a, Reader b) { x_set(a, b); }
	public void setClob(int a, Reader b, long c) { x_set(a, b); }
	public void setDate(int a, Date b) { x_set(a, b); }
	public void setDate(int a, Date b, Calendar c) { x_set(a, b); }
	public void setDouble(int a, double b) { x_set(a, b); }
	public void setFloat(int a, float b) { x_set(a, b); }
	/**
	 * Primitive values are boxed when stored: setInt(2, 7) stores Integer 7 at index 1.
	 */
	public void setInt(int a, int b) { x_set(a, b); }
	public void setLong(int a, long b) { x_set(a, b); }
	public void setNCharacterStream(int a, Reader b) { x_set(a, b); }
	public void setNCharacterStream(int a, Reader b, long c) { x_set(a, b); }
	public void setNClob(int a, NClob b) { x_set(a, b); }
	public void setNClob(int a, Reader b) { x_set(a, b); }
	public void setNClob(int a, Reader b, long c) { x_set(a, b); }
	public void setNString(int a, String b) { x_set(a, b); }
	/**
	 * setNull stores null at the mark and drops the SQL type.
	 */
	public void setNull(int a, int b) { x_set(a, null); }
	public void setNull(int a, int b, String c) { x_set(a, null); }
	public void setObject(int a, Object b) { x_set(a, b); }
	public void setObject(int a, Object b, int c) { x_set(a, b); }
	public void setObject(int a, Object b, int c, int d) { x_set(a, b); }
	public void setRef(int a, Ref b) { x_set(a, b); }
	public void setRowId(int a, RowId b) { x_set(a, b); }
	public void setSQLXML(int a, SQLXML b) { x_set(a, b); }
	public void setShort(int a, short b) { x_set(a, b); }
	public void setString(int a, String b) { x_set(a, b); }
	public void setTime(int a, Time b) { x_set(a, b); }
	public void setTime(int a, Time b, Calendar c) { x_set(a, b); }
	public void setTimestamp(int a, Timestamp b) { x_set(a, b); }
	public void setTimestamp(int a, Timestamp b, Calendar c) { x_set(a, b); }
	public void setURL(int a, URL b) { x_set(a, b); }
	public void setUnicodeStream(int a, InputStream b, int c) { x_set(a, b); }
	/**
	 * Fixed plain answers: no warnings, not poolable, and 0 for fetch settings, limits and
	 * timeout.
	 */
	public SQLWarning getWarnings() { return null; }
	public boolean isCloseOnCompletion() { return false; }
	public boolean isPoolable() { return false; }
	public int getFetchDirection() { return 0; }
	public int getFetchSize() { return 0; }
	public int getMaxFieldSize() { return 0; }
	public int getMaxRows() { return 0; }
	public int getQueryTimeout() { return 0; }
	public int getResultSetConcurrency() { return 0; }
	public int getResultSetHoldability() { return 0; }
	public int getResultSetType() { return 0; }
	/**
	 * Answers null rather than an array of counts, so callers must not read its length.
	 */
	public int[] executeBatch() { x_no("executeBatch()"); return null; }
	public java.sql.ResultSet getGeneratedKeys() { return null; }
	public void addBatch(String a) { x_no("addBatch()"); }
	/**
	 * cancel only logs; a running command is not stopped.
	 */
	public void cancel() { x_no("cancel()"); }
	public void clearBatch() { x_no("clearBatch()"); }
	/**
	 * These setters accept and drop their value, so fetch size, row limits and timeout never
	 * affect runSqlCmd, and the getters above keep answering 0.
	 */
	public void clearWarnings() { }
	public void closeOnCompletion() { }
	public void setCursorName(String a) { x_no("setCursorName()"); }
	public void setEscapeProcessing(boolean a) { }
	public void setFetchDirection(int a) { }
	public void setFetchSize(int a) { }
	public void setMaxFieldSize(int a) { }
	public void setMaxRows(int a) { }
	public void setPoolable(boolean a) { }
	public void setQueryTimeout(int a) { }
	/**
	 * unwrap answers null for any class, which fits isWrapperFor answering false.
	 */
	public <T> T unwrap(Class<T> a) { return null; }
	public boolean isWrapperFor(Class<?> a) { return false; }
}
