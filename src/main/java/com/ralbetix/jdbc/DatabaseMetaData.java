/*
 * Answers JDBC metadata questions for an InternalConnection from values fixed at construction and
 * four result sets handed in later. getProcedures, getProcedureColumns, both getSchemas forms and
 * getTables open those kept sets and ignore their filter arguments. Every other method that
 * answers a result set returns a fresh empty one from x_empty. The connection, URL, user name,
 * driver name and driver version come from the constructor; the remaining properties are
 * constants. Each set method must run before its matching getter, since the kept sets start as
 * null.
 */
package com.ralbetix.jdbc;

import java.sql.Connection;
import java.sql.RowIdLifetime;
import java.sql.SQLException;

/**
 * The metadata of an InternalConnection. Its procedures are the dfx files; schemas, tables and
 * the other lists answer empty result sets; the other properties answer plain values.
 */
public class DatabaseMetaData implements java.sql.DatabaseMetaData {
	/**
	 * Fixed at construction. getConnection returns con, getURL, getUserName and getDriverName
	 * return the strings as given, and major and minor feed both driver version forms.
	 */
	private InternalConnection con;
	private String url, username, driverName;
	private int major, minor;
	/**
	 * These four sets answer the metadata lists the connection holds. They stay null until the
	 * matching setter runs, so each setter must be called before its getter.
	 */
	private ResultSet procedures, procedureColumns, schemas, tables;

	/**
	 * Takes no result sets; those come through the setters afterwards.
	 */
	public DatabaseMetaData(InternalConnection con, String url, String username, String driverName, int major, int minor) {
		this.con = con;
		this.url = url;
		this.username = username;
		this.driverName = driverName;
		this.major = major;
		this.minor = minor;
	}

	/**
	 * Each setter replaces the kept set, so a later getter call opens whatever set is kept at that
	 * time.
	 */
	public void setProcedures(ResultSet rs) { procedures = rs; }
	public void setProcedureColumns(ResultSet rs) { procedureColumns = rs; }
	public void setSchemas(ResultSet rs) { schemas = rs; }
	public void setTables(ResultSet rs) { tables = rs; }

	/** An empty result set, for the lists the driver does not hold. */
	private static java.sql.ResultSet x_empty() throws SQLException {
		// Builds a new ResultSet on every call before opening it.
		return new ResultSet((byte) 3, null).open();
	}

	/**
	 * unwrap answers null for any class, which fits isWrapperFor answering false.
	 */
	public <T> T unwrap(Class<T> a) { return null; }
	public Connection getConnection() { return con; }
	/**
	 * Lists the connection does not hold, such as attributes, columns, keys, privileges and type
	 * info, answer an empty set from x_empty whatever patterns are passed.
	 */
	public java.sql.ResultSet getAttributes(String a, String b, String c, String d) throws SQLException { return x_empty(); }
	public java.sql.ResultSet getBestRowIdentifier(String a, String b, String c, int d, boolean e) throws SQLException { return x_empty(); }
	/**
	 * getCatalogs and getTableTypes answer empty too, so a tool browsing by catalog or table type
	 * finds nothing there even when setTables holds rows.
	 */
	public java.sql.ResultSet getCatalogs() throws SQLException { return x_empty(); }
	public java.sql.ResultSet getClientInfoProperties() throws SQLException { return x_empty(); }
	public java.sql.ResultSet getColumnPrivileges(String a, String b, String c, String d) throws SQLException { return x_empty(); }
	public java.sql.ResultSet getColumns(String a, String b, String c, String d) throws SQLException { return x_empty(); }
	public java.sql.ResultSet getCrossReference(String a, String b, String c, String d, String e, String f) throws SQLException { return x_empty(); }
	public java.sql.ResultSet getExportedKeys(String a, String b, String c) throws SQLException { return x_empty(); }
	public java.sql.ResultSet getFunctionColumns(String a, String b, String c, String d) throws SQLException { return x_empty(); }
	public java.sql.ResultSet getFunctions(String a, String b, String c) throws SQLException { return x_empty(); }
	public java.sql.ResultSet getImportedKeys(String a, String b, String c) throws SQLException { return x_empty(); }
	public java.sql.ResultSet getIndexInfo(String a, String b, String c, boolean d, boolean e) throws SQLException { return x_empty(); }
	public java.sql.ResultSet getPrimaryKeys(String a, String b, String c) throws SQLException { return x_empty(); }
	/**
	 * Opens the set given to setProcedureColumns. The catalog, schema, procedure and column
	 * patterns are not used, so every call answers the whole list.
	 */
	public java.sql.ResultSet getProcedureColumns(String a, String b, String c, String d) throws SQLException { return procedureColumns.open(); }
	/**
	 * Opens the set given to setProcedures; the three patterns are not used, so a search for one
	 * procedure still gets every row.
	 */
	public java.sql.ResultSet getProcedures(String a, String b, String c) throws SQLException { return procedures.open(); }
	public java.sql.ResultSet getPseudoColumns(String a, String b, String c, String d) throws SQLException { return x_empty(); }
	/**
	 * Both getSchemas forms open the same set from setSchemas; the two-argument form ignores its
	 * catalog and pattern.
	 */
	public java.sql.ResultSet getSchemas() throws SQLException { return schemas.open(); }
	public java.sql.ResultSet getSchemas(String a, String b) throws SQLException { return schemas.open(); }
	public java.sql.ResultSet getSuperTables(String a, String b, String c) throws SQLException { return x_empty(); }
	public java.sql.ResultSet getSuperTypes(String a, String b, String c) throws SQLException { return x_empty(); }
	public java.sql.ResultSet getTablePrivileges(String a, String b, String c) throws SQLException { return x_empty(); }
	public java.sql.ResultSet getTableTypes() throws SQLException { return x_empty(); }
	/**
	 * Opens the set from setTables, ignoring the patterns and the table types, so a filter by type
	 * still gets every row.
	 */
	public java.sql.ResultSet getTables(String a, String b, String c, String[] d) throws SQLException { return tables.open(); }
	public java.sql.ResultSet getTypeInfo() throws SQLException { return x_empty(); }
	public java.sql.ResultSet getUDTs(String a, String b, String c, int[] d) throws SQLException { return x_empty(); }
	public java.sql.ResultSet getVersionColumns(String a, String b, String c) throws SQLException { return x_empty(); }
	/**
	 * Unknown properties answer null rather than empty strings, so callers that concatenate or
	 * split them must check for null first.
	 */
	public RowIdLifetime getRowIdLifetime() { return null; }
	public String getCatalogSeparator() { return null; }
	public String getCatalogTerm() { return null; }
	/**
	 * The product name is a constant, and its version answers null.
	 */
	public String getDatabaseProductName() { return "ralbeTix"; }
	public String getDatabaseProductVersion() { return null; }
	public String getDriverName() { return driverName; }
	/**
	 * Joins the two driver numbers with a dot: major 3 and minor 1 give "3.1", and minor 10 gives
	 * "3.10", not a decimal value.
	 */
	public String getDriverVersion() { return major + "." + minor; }
	public String getExtraNameCharacters() { return null; }
	public String getIdentifierQuoteString() { return null; }
	public String getNumericFunctions() { return null; }
	public String getProcedureTerm() { return null; }
	public String getSQLKeywords() { return null; }
	public String getSchemaTerm() { return null; }
	public String getSearchStringEscape() { return null; }
	public String getStringFunctions() { return null; }
	public String getSystemFunctions() { return null; }
	public String getTimeDateFunctions() { return null; }
	public String getURL() { return url; }
	public String getUserName() { return username; }
	/**
	 * Capability flags answer false, except isReadOnly, so callers treat each feature as absent.
	 */
	public boolean allProceduresAreCallable() { return false; }
	public boolean allTablesAreSelectable() { return false; }
	public boolean autoCommitFailureClosesAllResultSets() { return false; }
	public boolean dataDefinitionCausesTransactionCommit() { return false; }
	public boolean dataDefinitionIgnoredInTransactions() { return false; }
	/**
	 * The detection and visibility checks answer false for every result set type passed in.
	 */
	public boolean deletesAreDetected(int a) { return false; }
	public boolean doesMaxRowSizeIncludeBlobs() { return false; }
	public boolean generatedKeyAlwaysReturned() { return false; }
	public boolean insertsAreDetected(int a) { return false; }
	public boolean isCatalogAtStart() { return false; }
	/**
	 * The only flag that answers true.
	 */
	public boolean isReadOnly() { return true; }
	public boolean isWrapperFor(Class<?> a) { return false; }
	public boolean locatorsUpdateCopy() { return false; }
	public boolean nullPlusNonNullIsNull() { return false; }
	public boolean nullsAreSortedAtEnd() { return false; }
	public boolean nullsAreSortedAtStart() { return false; }
	public boolean nullsAreSortedHigh() { return false; }
	public boolean nullsAreSortedLow() { return false; }
	public boolean othersDeletesAreVisible(int a) { return false; }
	public boolean othersInsertsAreVisible(int a) { return false; }
	public boolean othersUpdatesAreVisible(int a) { return false; }
	public boolean ownDeletesAreVisible(int a) { return false; }
	public boolean ownInsertsAreVisible(int a) { return false; }
	public boolean ownUpdatesAreVisible(int a) { return false; }
	/**
	 * Identifier case flags all answer false, so no case rule for stored names is reported.
	 */
	public boolean storesLowerCaseIdentifiers() { return false; }
	public boolean storesLowerCaseQuotedIdentifiers() { return false; }
	public boolean storesMixedCaseIdentifiers() { return false; }
	public boolean storesMixedCaseQuotedIdentifiers() { return false; }
	public boolean storesUpperCaseIdentifiers() { return false; }
	public boolean storesUpperCaseQuotedIdentifiers() { return false; }
	/**
	 * Every SQL feature flag, from ANSI grammar levels to unions and transactions, answers false
	 * whatever arguments it gets.
	 */
	public boolean supportsANSI92EntryLevelSQL() { return false; }
	public boolean supportsANSI92FullSQL() { return false; }
	public boolean supportsANSI92IntermediateSQL() { return false; }
	public boolean supportsAlterTableWithAddColumn() { return false; }
	public boolean supportsAlterTableWithDropColumn() { return false; }
	public boolean supportsBatchUpdates() { return false; }
	public boolean supportsCatalogsInDataManipulation() { return false; }
	public boolean supportsCatalogsInIndexDefinitions() { return false; }
	public boolean supportsCatalogsInPrivilegeDefinitions() { return false; }
	public boolean supportsCatalogsInProcedureCalls() { return false; }
	public boolean supportsCatalogsInTableDefinitions() { return false; }
	public boolean supportsColumnAliasing() { return false; }
	public boolean supportsConvert() { return false; }
	public boolean supportsConvert(int a, int b) { return false; }
	public boolean supportsCoreSQLGrammar() { return false; }
	public boolean supportsCorrelatedSubqueries() { return false; }
	public boolean supportsDataDefinitionAndDataManipulationTransactions() { return false; }
	public boolean supportsDataManipulationTransactionsOnly() { return false; }
	public boolean supportsDifferentTableCorrelationNames() { return false; }
	public boolean supportsExpressionsInOrderBy() { return false; }
	public boolean supportsExtendedSQLGrammar() { return false; }
	public boolean supportsFullOuterJoins() { return false; }
	public boolean supportsGetGeneratedKeys() { return false; }
	public boolean supportsGroupBy() { return false; }
	public boolean supportsGroupByBeyondSelect() { return false; }
	public boolean supportsGroupByUnrelated() { return false; }
	public boolean supportsIntegrityEnhancementFacility() { return false; }
	public boolean supportsLikeEscapeClause() { return false; }
	public boolean supportsLimitedOuterJoins() { return false; }
	public boolean supportsMinimumSQLGrammar() { return false; }
	public boolean supportsMixedCaseIdentifiers() { return false; }
	public boolean supportsMixedCaseQuotedIdentifiers() { return false; }
	/**
	 * Multiple results are reported unsupported, in line with the statements here keeping one
	 * result per run.
	 */
	public boolean supportsMultipleOpenResults() { return false; }
	public boolean supportsMultipleResultSets() { return false; }
	public boolean supportsMultipleTransactions() { return false; }
	public boolean supportsNamedParameters() { return false; }
	public boolean supportsNonNullableColumns() { return false; }
	public boolean supportsOpenCursorsAcrossCommit() { return false; }
	public boolean supportsOpenCursorsAcrossRollback() { return false; }
	public boolean supportsOpenStatementsAcrossCommit() { return false; }
	public boolean supportsOpenStatementsAcrossRollback() { return false; }
	public boolean supportsOrderByUnrelated() { return false; }
	public boolean supportsOuterJoins() { return false; }
	public boolean supportsPositionedDelete() { return false; }
	public boolean supportsPositionedUpdate() { return false; }
	/**
	 * The result set type, concurrency and holdability checks answer false for any argument.
	 */
	public boolean supportsResultSetConcurrency(int a, int b) { return false; }
	public boolean supportsResultSetHoldability(int a) { return false; }
	public boolean supportsResultSetType(int a) { return false; }
	public boolean supportsSavepoints() { return false; }
	public boolean supportsSchemasInDataManipulation() { return false; }
	public boolean supportsSchemasInIndexDefinitions() { return false; }
	public boolean supportsSchemasInPrivilegeDefinitions() { return false; }
	public boolean supportsSchemasInProcedureCalls() { return false; }
	public boolean supportsSchemasInTableDefinitions() { return false; }
	public boolean supportsSelectForUpdate() { return false; }
	public boolean supportsStatementPooling() { return false; }
	public boolean supportsStoredFunctionsUsingCallSyntax() { return false; }
	/**
	 * Stored procedures are reported unsupported even though getProcedures answers the kept list.
	 */
	public boolean supportsStoredProcedures() { return false; }
	public boolean supportsSubqueriesInComparisons() { return false; }
	public boolean supportsSubqueriesInExists() { return false; }
	public boolean supportsSubqueriesInIns() { return false; }
	public boolean supportsSubqueriesInQuantifieds() { return false; }
	public boolean supportsTableCorrelationNames() { return false; }
	/**
	 * Transactions and every isolation level are reported unsupported.
	 */
	public boolean supportsTransactionIsolationLevel(int a) { return false; }
	public boolean supportsTransactions() { return false; }
	public boolean supportsUnion() { return false; }
	public boolean supportsUnionAll() { return false; }
	public boolean updatesAreDetected(int a) { return false; }
	public boolean usesLocalFilePerTable() { return false; }
	public boolean usesLocalFiles() { return false; }
	/**
	 * Database versions answer 0; only the driver versions carry the constructor's numbers.
	 */
	public int getDatabaseMajorVersion() { return 0; }
	public int getDatabaseMinorVersion() { return 0; }
	/**
	 * 0 is the value of Connection.TRANSACTION_NONE, matching supportsTransactions answering
	 * false.
	 */
	public int getDefaultTransactionIsolation() { return 0; }
	public int getDriverMajorVersion() { return major; }
	public int getDriverMinorVersion() { return minor; }
	public int getJDBCMajorVersion() { return 0; }
	public int getJDBCMinorVersion() { return 0; }
	/**
	 * The getMax methods answer 0, which JDBC reads as no limit or an unknown one.
	 */
	public int getMaxBinaryLiteralLength() { return 0; }
	public int getMaxCatalogNameLength() { return 0; }
	public int getMaxCharLiteralLength() { return 0; }
	public int getMaxColumnNameLength() { return 0; }
	public int getMaxColumnsInGroupBy() { return 0; }
	public int getMaxColumnsInIndex() { return 0; }
	public int getMaxColumnsInOrderBy() { return 0; }
	public int getMaxColumnsInSelect() { return 0; }
	public int getMaxColumnsInTable() { return 0; }
	public int getMaxConnections() { return 0; }
	public int getMaxCursorNameLength() { return 0; }
	public int getMaxIndexLength() { return 0; }
	public int getMaxProcedureNameLength() { return 0; }
	public int getMaxRowSize() { return 0; }
	public int getMaxSchemaNameLength() { return 0; }
	public int getMaxStatementLength() { return 0; }
	public int getMaxStatements() { return 0; }
	public int getMaxTableNameLength() { return 0; }
	public int getMaxTablesInSelect() { return 0; }
	public int getMaxUserNameLength() { return 0; }
	public int getResultSetHoldability() { return 0; }
	public int getSQLStateType() { return 0; }
}
