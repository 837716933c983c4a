/*
 * Provides a JDBC Connection that runs against a brirotec Context in the same process. The
 * constructor loads a config file once and then builds a Context with the configured and JNDI
 * database sessions already connected. Statements get ids from a synchronized counter, and the
 * connection tracks them only while the Server is alive. close() shuts tracked statements first,
 * then any java.sql.Connection held by the context's sessions or params, and finally removes
 * itself from the Server. runSqlCmd evaluates a SqlCommand through a DBObject that it caches
 * between calls; most transaction, savepoint and client-info methods are no-ops or return fixed
 * values.
 */
package com.ralbetix.jdbc;

import com.brirotec.app.config.ConfigUtil;
import com.brirotec.app.config.BrirotecConfig;
import com.brirotec.cellset.datamodel.PgmCellSet;
import com.brirotec.cellset.datamodel.SqlCommand;
import com.brirotec.common.DBSession;
import com.brirotec.common.ISessionFactory;
import com.brirotec.common.Logger;
import com.brirotec.common.MessageManager;
import com.brirotec.common.RQException;
import com.brirotec.dm.Context;
import com.brirotec.dm.DBObject;
import com.brirotec.dm.Env;
import com.brirotec.dm.LocalFile;
import com.brirotec.dm.ParamList;
import com.brirotec.expression.Expression;
import com.brirotec.expression.IParam;
import com.brirotec.expression.ParamInfo2;
import com.brirotec.resources.EngineMessage;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Each instance owns its own Context, statement list and id, and only cachedDbObject is marked
 * transient.
 */
public class InternalConnection implements Connection, Serializable {
	private static final long serialVersionUID = 1L;

	private InternalDriver driver = null;
	private String url = null;
	private Properties info = null;

	/**
	 * This starts true, but the constructor sets it false before loading config. close() sets it
	 * back to true, after which getStatement, getDriver, createStatement, prepareCall, getMetaData
	 * and getStats throw SQLException.
	 */
	private boolean closed = true;
	/**
	 * Statements are added here only while the Server is alive, so getStatement and close() see
	 * only those created in that state.
	 */
	private StatementList statements = new StatementList();
	/**
	 * Set at construction, by createStatement, by prepareCall and by updateLastVisitTime, and read
	 * back through getLastVisitTime.
	 */
	private long lastVisitTime;
	/**
	 * Built on the first getMetaData call and reused afterward, so later changes to url, username
	 * or the Server's dfx list do not show in it.
	 */
	private DatabaseMetaData metaData;
	private String username = null;
	private Context ctx;
	private String env = null;
	private int connectionId;
	private int statementCounter = 0;

	private static final String RALBETIX_CONFIG_FILE_NAME = "ralbeTixJDBCConfig.xml";
	private static final String BRIROTEC_CONFIG_FILE_NAME = "brirotecConfig.xml";

	/**
	 * Synchronized so that concurrent statement creation cannot hand out the same id twice before
	 * a wrap. The first call returns 1.
	 */
	synchronized int nextStatementId() {
		Utils.Log("InternalConnection-1");
		// Wrap example: at Integer.MAX_VALUE the counter resets to 1 and is then incremented, so
		// the next id is 2. Ids never go negative, but they can repeat after a wrap.
		if (statementCounter == Integer.MAX_VALUE)
			statementCounter = 1;

		statementCounter++;
		return statementCounter;
	}

	/**
	 * url, info, username and env stay null until their setters are called. A null or blank config
	 * path makes loadConfig go straight to the default file names.
	 */
	public InternalConnection(InternalDriver drv, int id, String config)
			throws SQLException {
		Utils.Log("InternalConnection-2");
		lastVisitTime = System.currentTimeMillis();
		closed = false;
		driver = drv;
		connectionId = id;

		// The config must load before resetContext, because resetContext only auto-connects when
		// brirotecConfig is non-null.
		loadConfig(config);
		
		resetContext();
	}

	/**
	 * This is an instance field, so every new connection loads its config again. Within one
	 * instance, loadConfig keeps the first config it loaded.
	 */
	private BrirotecConfig brirotecConfig = null;
	
	/**
	 * Sources are tried in order: the given path, then brirotecConfig.xml, then
	 * ralbeTixJDBCConfig.xml. A failure at any step is swallowed and the next one is tried. Only
	 * when none gives a stream is a SQLException raised.
	 */
	private synchronized void loadConfig(String config) throws SQLException {
		// Once this instance holds a config, later calls ignore their argument and do not reload.
		if(brirotecConfig != null) {
			return;
		}
		
		String fileName = config;
		LocalFile lf = null;
		InputStream is = null;
		// A null or whitespace-only path is not tried, and the search starts with
		// brirotecConfig.xml.
		if (config != null && config.trim().length() > 0) {
			try {
				lf = new LocalFile(config, "s");
				is = lf.getInputStream();
			} catch (Exception ex) {
			}
		}
		if (is == null) {
			try {
				fileName = BRIROTEC_CONFIG_FILE_NAME;
				lf = new LocalFile(BRIROTEC_CONFIG_FILE_NAME, "s");
				is = lf.getInputStream();
			} catch (Exception ex) {
			}
		}

		if (is == null) {
			try {
				fileName = RALBETIX_CONFIG_FILE_NAME;
				lf = new LocalFile(RALBETIX_CONFIG_FILE_NAME, "s");
				is = lf.getInputStream();
			} catch (Exception ex) {
				// If the last fallback throws, the error names brirotecConfig.xml. If it returns a
				// null stream without throwing, the error names ralbeTixJDBCConfig.xml.
				fileName = BRIROTEC_CONFIG_FILE_NAME;
			}
		}
		
		// At this point fileName names the source that was tried last, apart from the
		// thrown-fallback case noted above.
		if(is == null){
			String errorMessage = JDBCMessage.get().getMessage("error.confignotfound", fileName);
			Logger.error(errorMessage);
			throw new SQLException(errorMessage);
		}

		// The same message key covers both a missing file and a file that fails to parse; only the
		// parse case appends the cause's message and chains the exception.
		try {
			brirotecConfig = ConfigUtil.load(is, true);
			Logger.info(JDBCMessage.get().getMessage("error.configloaded", fileName));
			
			Logger.debug("callxParallelNum="+brirotecConfig.getCallxParallel());
			Logger.debug("nodeParallelNum="+brirotecConfig.getNodeParallel());
		} catch (Exception e) {
			String errorMessage = JDBCMessage.get().getMessage("error.confignotfound", fileName);
			Logger.error(errorMessage);
			throw new SQLException(errorMessage + " : " + e.getMessage(),e);
		} finally {
			// The stream is closed whether parsing succeeds or throws, and a failure to close it
			// is ignored.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Replaces ctx with a fresh Context. Names from the loaded config are connected first, then
	 * the Server's JNDI names. Without a config nothing is connected. This method does not reset
	 * cachedDbObject.
	 */
	public void resetContext() {
		ctx = new Context();
		
		if(brirotecConfig != null){
			autoConnect(brirotecConfig.getAutoConnectList(),ctx);
			autoConnect(Server.getInstance().getJNDIAutoConnects(),ctx);
		}
	}
	
	/**
	 * Each name is looked up first among Env's global session factories and then in the given
	 * context. A name with no factory is skipped silently. A failure on one name is logged and
	 * printed, and the loop continues with the next name.
	 */
	private void autoConnect(List autoList,Context ctx){
		if(autoList == null){
			return;
		}

		for (int i = 0; i < autoList.size(); i++) {
			String name = (String) autoList.get(i);
			try {
				Logger.debug("connect db ["+name+"]");
				
				ISessionFactory isf = Env.getDBSessionFactory(name);
				if (isf == null)
					isf = ctx.getDBSessionFactory(name);

				if(isf != null){
					ctx.setDBSession(name, isf.getSession());
				}
			} catch (Exception e) {
				Logger.debug("connect db ["+name+"] failed: "+e.getMessage());
				e.printStackTrace();
			}
		}
	}

	/**
	 * Scans the tracked statements in order and returns the first one whose id matches, or null if
	 * none does. Untracked statements are never found here.
	 */
	public InternalCStatement getStatement(int id) throws SQLException {
		Utils.Log("InternalConnection-3");
		if (closed)
			throw new SQLException(JDBCMessage.get().getMessage("error.conclosed"));
		for (int i = 0; i < statements.count(); i++) {
			InternalCStatement ist = statements.get(i);
			if (ist.getID() == id)
				return ist;
		}

		return null;
	}

	public InternalDriver getDriver() throws SQLException {
		Utils.Log("InternalConnection-4");
		if (closed)
			throw new SQLException(JDBCMessage.get().getMessage("error.conclosed"));
		return driver;
	}

	public Statement createStatement() throws SQLException {
		Utils.Log("InternalConnection-5");
		if (closed)
			throw new SQLException(JDBCMessage.get().getMessage("error.conclosed"));

		lastVisitTime = System.currentTimeMillis();
		InternalCStatement st = new InternalCStatement(this, nextStatementId());
		// When the Server is not alive, the statement is still returned but not registered, so
		// close() will not close it.
		if (Server.getInstance().isAlive())
			statements.add(st);
		return st;
	}

	/**
	 * This delegates to prepareCall, so every prepared statement is an InternalCStatement.
	 */
	public PreparedStatement prepareStatement(String sql) throws SQLException {
		Utils.Log("InternalConnection-6");
		// Every extra-argument prepareStatement overload ends up here, and their result-set type,
		// concurrency, holdability and key arguments are ignored.
		return this.prepareCall(sql);
	}

	public CallableStatement prepareCall(String sql) throws SQLException {
		Utils.Log("InternalConnection-7");
		if (closed)
			throw new SQLException(JDBCMessage.get().getMessage("error.conclosed"));

		lastVisitTime = System.currentTimeMillis();
		InternalCStatement st = new InternalCStatement(this, nextStatementId(),
				sql);
		if (Server.getInstance().isAlive()) 
			statements.add(st);
		return st;
	}

	/**
	 * This does not check the closed flag, so it can update the timestamp on a closed connection.
	 */
	public void updateLastVisitTime(long time) {
		Utils.Log("InternalConnection-8");
		lastVisitTime = time;
	}

	public String nativeSQL(String sql) throws SQLException {
		Utils.Log("InternalConnection-9");
		return null;
	}

	/**
	 * The transaction methods keep no state: getAutoCommit always reports false, and commit and
	 * rollback do nothing.
	 */
	public void setAutoCommit(boolean autoCommit) throws SQLException {
		Utils.Log("InternalConnection-10");
	}

	public boolean getAutoCommit() throws SQLException {
		Utils.Log("InternalConnection-11");
		return false;
	}

	public void commit() throws SQLException {
		Utils.Log("InternalConnection-12");
	}

	public void rollback() throws SQLException {
		Utils.Log("InternalConnection-13");
	}

	/**
	 * Order matters here. Statements close first, then session connections, then param
	 * connections, and deregistration comes last. A SQLException from a statement's close()
	 * propagates and leaves the connection open and registered.
	 */
	public void close() throws SQLException {
		Utils.Log("InternalConnection-14");
		for (int i = 0; i < statements.count(); i++) {
			InternalCStatement stat = statements.get(i);
			stat.close();
		}

		// Only sessions that exist and are not already closed are visited, and their session
		// object is closed only when it is a java.sql.Connection. A failure is logged as a warning
		// and does not stop the loop.
		Map map = ctx.getDBSessionMap();
		if (map != null) {
			Iterator iter = map.keySet().iterator();
			while (iter.hasNext()) {
				String name = iter.next().toString();
				DBSession sess = ctx.getDBSession(name);
				if (sess == null || sess.isClosed()) {
					continue;
				}

				Object o = ctx.getDBSession(name).getSession();
				if (o != null && o instanceof Connection) {
					try {
						((Connection) o).close();
					} catch (Exception e) {
						Logger.warn(e.getMessage(), e);
					}
				}
			}
		}

		// Context parameters can also hold JDBC connections, and these are closed the same way,
		// with each failure logged as a warning.
		ParamList pl = ctx.getParamList();
		for (int i = 0; i < pl.count(); i++) {
			Object o = pl.get(i).getValue();
			if (o != null && o instanceof Connection) {
				try {
					((Connection) o).close();
				} catch (Exception e) {
					Logger.warn(e.getMessage(), e);
				}
			}
		}

		Server.getInstance().getConnections().removeByID(connectionId);
		closed = true;
	}

	public boolean isClosed() throws SQLException {
		Utils.Log("InternalConnection-15");
		return closed;
	}

	public java.sql.DatabaseMetaData getMetaData() throws SQLException {
		Utils.Log("InternalConnection-16");
		if (closed)
			throw new SQLException(JDBCMessage.get().getMessage("error.conclosed"));
		if (metaData == null) {
			metaData = new DatabaseMetaData(this, url, username, driver
					.getClass().getName(), driver.getMajorVersion(), driver
					.getMinorVersion());
			// Each dfx map entry fills one index of two parallel arrays: its value goes into names
			// and its key into files. For example, key k mapped to value v gives names[i]=v and
			// files[i]=k, with i following the iterator's order.
			Map map = Server.getInstance().getDfxList();
			String[] names = new String[map.size()];
			String[] files = new String[map.size()];
			Iterator iter = map.keySet().iterator();
			int count = 0;
			while (iter.hasNext()) {
				String key = iter.next().toString();
				String value = map.get(key).toString();
				names[count] = value;
				files[count] = key;
				count++;
			}

			ArrayList infos = new ArrayList();
			infos.add(names);
			infos.add(files);
			metaData.setProcedures(new ResultSet((byte) 1,
					infos));

			// Procedure columns and tables get empty string columns, while schemas get null
			// instead of a list.
			infos = new ArrayList();
			infos.add(new String[0]);
			infos.add(new String[0]);
			metaData.setProcedureColumns(new ResultSet(
					(byte) 2, infos));

			metaData.setSchemas(new ResultSet((byte) 3, null));

			infos = new ArrayList();
			infos.add(new String[0]);
			metaData.setTables(new ResultSet((byte) 4, infos));
		}

		return metaData;
	}

	public void setReadOnly(boolean readOnly) throws SQLException {
		Logger.debug(JDBCMessage.get().getMessage("error.methodnotimpl", "setReadOnly()"));
	}

	/**
	 * This always reports true, because setReadOnly only logs and stores nothing.
	 */
	public boolean isReadOnly() throws SQLException {
		return true;
	}

	public void setCatalog(String catalog) throws SQLException {
		Logger.debug(JDBCMessage.get().getMessage("error.methodnotimpl", "setCatalog()"));
	}

	public String getCatalog() throws SQLException {
		Utils.Log("InternalConnection-20");
		return null;
	}

	public void setTransactionIsolation(int level) throws SQLException {
		Utils.Log("InternalConnection-21");
	}

	public int getTransactionIsolation() throws SQLException {
		Utils.Log("InternalConnection-22");
		return 0;
	}

	public SQLWarning getWarnings() throws SQLException {
		Utils.Log("InternalConnection-23");
		return null;
	}

	public void clearWarnings() throws SQLException {
		Utils.Log("InternalConnection-24");
	}

	/**
	 * Unlike the no-argument version, this overload and the three-argument one throw the unchecked
	 * UnsupportedOperationException instead of returning a statement.
	 */
	public Statement createStatement(int resultSetType, int resultSetConcurrency)
			throws SQLException {
		Utils.Log("InternalConnection-25");
		throw new UnsupportedOperationException(JDBCMessage.get().getMessage("error.methodnotimpl", "createStatement()"));
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType,
			int resultSetConcurrency) throws SQLException {
		Utils.Log("InternalConnection-26");
		return this.prepareStatement(sql);
	}

	public CallableStatement prepareCall(String sql, int resultSetType,
			int resultSetConcurrency) throws SQLException {
		Utils.Log("InternalConnection-27");
		return this.prepareCall(sql);
	}

	public Map getTypeMap() throws SQLException {
		Utils.Log("InternalConnection-28");
		return null;
	}

	public void setHoldability(int holdability) throws SQLException {
		Logger.debug(JDBCMessage.get().getMessage("error.methodnotimpl", "setHoldability()"));
	}

	/**
	 * The fixed value 1 equals ResultSet.HOLD_CURSORS_OVER_COMMIT, and setHoldability never
	 * changes it.
	 */
	public int getHoldability() throws SQLException {
		return 1;
	}

	public Savepoint setSavepoint() throws SQLException {
		return null;
	}

	public Savepoint setSavepoint(String name) throws SQLException {
		return null;
	}

	public void rollback(Savepoint savepoint) throws SQLException {
		Logger.debug(JDBCMessage.get().getMessage("error.methodnotimpl", "rollback()"));
	}

	public void releaseSavepoint(Savepoint savepoint) throws SQLException {
		Logger.debug(JDBCMessage.get().getMessage("error.methodnotimpl", "releaseSavepoint()"));
	}

	public Statement createStatement(int resultSetType,
			int resultSetConcurrency, int resultSetHoldability)
			throws SQLException {
		Utils.Log("InternalConnection-36");
		throw new UnsupportedOperationException(JDBCMessage.get().getMessage("error.methodnotimpl", "createStatement()"));
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType,
			int resultSetConcurrency, int resultSetHoldability)
			throws SQLException {
		Utils.Log("InternalConnection-37");
		return this.prepareStatement(sql);
	}

	public CallableStatement prepareCall(String sql, int resultSetType,
			int resultSetConcurrency, int resultSetHoldability)
			throws SQLException {
		Utils.Log("InternalConnection-38");
		return this.prepareCall(sql);
	}

	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys)
			throws SQLException {
		Utils.Log("InternalConnection-39");
		return this.prepareStatement(sql);
	}

	public PreparedStatement prepareStatement(String sql, int[] columnIndexes)
			throws SQLException {
		Utils.Log("InternalConnection-40");
		return this.prepareStatement(sql);
	}

	public PreparedStatement prepareStatement(String sql, String[] columnNames)
			throws SQLException {
		Utils.Log("InternalConnection-41");
		return this.prepareStatement(sql);
	}

	public int getID() {
		Utils.Log("InternalConnection-42");
		return connectionId;
	}

	/**
	 * This returns the live list and not a copy, so callers see and affect later additions.
	 */
	public StatementList getStats() throws SQLException {
		Utils.Log("InternalConnection-43");
		if (closed)
			throw new SQLException(JDBCMessage.get().getMessage("error.conclosed"));
		return statements;
	}

	public long getLastVisitTime() {
		Utils.Log("InternalConnection-44");
		return lastVisitTime;
	}

	public String getUsername() {
		Utils.Log("InternalConnection-45");
		return username;
	}

	public void setUsername(String username) {
		Utils.Log("InternalConnection-46");
		this.username = username;
	}

	public Properties getInfo() {
		Utils.Log("InternalConnection-47");
		return info;
	}

	public void setInfo(Properties info) {
		Utils.Log("InternalConnection-48");
		this.info = info;
	}

	public String getUrl() {
		Utils.Log("InternalConnection-49");
		return url;
	}

	public void setUrl(String url) {
		Utils.Log("InternalConnection-50");
		this.url = url;
	}

	/**
	 * resetContext swaps this object, so a reference fetched earlier keeps pointing at the old
	 * Context.
	 */
	public Context getCtx() {
		return ctx;
	}

	public String getEnv() {
		return env;
	}

	public void setEnv(String env) {
		this.env = env;
	}

	public java.sql.Array createArrayOf(String typeName, Object[] elements)
			throws SQLException {
		return null;
	}

	public java.sql.Blob createBlob() throws SQLException {
		return null;
	}

	public java.sql.Clob createClob() throws SQLException {
		return null;
	}

	public NClob createNClob() throws SQLException {
		return null;
	}

	public SQLXML createSQLXML() throws SQLException {
		return null;
	}

	public Struct createStruct(String typeName, Object[] attributes)
			throws SQLException {
		return null;
	}

	public Properties getClientInfo() throws SQLException {
		return null;
	}

	public String getClientInfo(String name) throws SQLException {
		return null;
	}

	/**
	 * This always answers false, even while the connection is open.
	 */
	public boolean isValid(int timeout) throws SQLException {
		return false;
	}

	public void setClientInfo(Properties properties)
			throws SQLClientInfoException {
	}

	public void setClientInfo(String name, String value)
			throws SQLClientInfoException {
	}

	@Override
	public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
		Logger.debug(JDBCMessage.get().getMessage("error.methodnotimpl", "setTypeMap()"));
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return false;
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		return null;
	}

	public void setSchema(String schema) throws SQLException {
		Logger.debug(JDBCMessage.get().getMessage("error.methodnotimpl", "setSchema()"));
	}

	public String getSchema() throws SQLException {
		return null;
	}

	public void abort(java.util.concurrent.Executor executor) throws SQLException {
		Logger.debug(JDBCMessage.get().getMessage("error.methodnotimpl", "abort()"));
	}

	public void setNetworkTimeout(java.util.concurrent.Executor executor,
			int milliseconds) throws SQLException {
		Logger.debug(JDBCMessage.get().getMessage("error.methodnotimpl", "setNetworkTimeout()"));
	}

	public int getNetworkTimeout() throws SQLException {
		return 0;
	}
	
	/**
	 * runSqlCmd sets this field and never clears it. It is not serialized with the connection.
	 */
	private transient DBObject cachedDbObject = null;
	
	/**
	 * The database comes from the command's own db expression if it has one, and that result also
	 * replaces the cache. Otherwise the cached DBObject is reused, and failing that, one is built
	 * from the context's default session. After that, the parameters are converted and the command
	 * is dispatched to query1, query or execute.
	 */
	public Object runSqlCmd(SqlCommand command) {
		// A fresh, empty cell set is created per call only to resolve the command's db and
		// parameter expressions.
		PgmCellSet cellSet = new PgmCellSet();
		DBObject dbObj;
		
		Expression dbExp = command.getDbExpression(cellSet, ctx);
		if (dbExp != null) {
			Object obj = dbExp.calculate(ctx);
			// A db expression that evaluates to anything other than a DBObject fails, and the
			// message is prefixed with the command's db text.
			if (!(obj instanceof DBObject)) {
				MessageManager mm = EngineMessage.get();
				throw new RQException(command.getDb() + mm.getMessage("engine.dbsfNotExist"));
			}
			dbObj = (DBObject)obj;
			cachedDbObject = dbObj;
		} else if (cachedDbObject == null) {
			DBSession dbs = ctx.getDBSession();
			if (dbs == null) {
				MessageManager mm = EngineMessage.get();
				throw new RQException(mm.getMessage("engine.dbsfNotExist"));
			}

			dbObj = new DBObject(dbs);
			cachedDbObject = dbObj;
		} else {
			dbObj = cachedDbObject;
		}

		String sql = command.getSql();
		// A null SQL string returns null only after a database has been chosen, so a missing
		// session still throws first.
		if (sql == null) return null;

		IParam param = command.getParam(cellSet, ctx);
		Object []paramVals = null;
		byte []types = null;
		if (param != null) {
			// Each parameter gives a value and a type. A null type stays 0, the byte default, and
			// a non-Number type throws. Number types are narrowed with byteValue, so 300 becomes
			// 44.
			ParamInfo2 pi = ParamInfo2.parse(param, "SQL command", true, false);
			paramVals = pi.getValues1(ctx);
			Object []typeObjs = pi.getValues2(ctx);
	
			int count = typeObjs.length;
			types = new byte[count];
			for (int i = 0; i < count; ++i) {
				if (typeObjs[i] != null) {
					if (typeObjs[i] instanceof Number) {
						types[i] = ((Number)typeObjs[i]).byteValue();
					} else {
						MessageManager mm = EngineMessage.get();
						throw new RQException("SQL command" + mm.getMessage("function.paramTypeError"));
					}
				}
			}
		}

		Object val;
		String opt = command.getOption();
		if (command.isQuery()) {
			// Any option string containing the character '1' anywhere, such as "1x", sends the
			// query to query1.
			if (opt != null && opt.indexOf('1') != -1) {
				val = dbObj.query1(sql, paramVals, types, opt);
			} else {
				val = dbObj.query(sql, paramVals, types, opt, ctx);
			}
		} else {
			// Commands that are not queries go to execute with the same values, types and option;
			// the context is passed only to query.
			val = dbObj.execute(sql, paramVals, types, opt);
		}

		return val;
	}
}
