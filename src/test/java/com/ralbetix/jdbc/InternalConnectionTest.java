/*
 * Checks the local ralbetix JDBC driver against two in-memory H2 databases named in a generated
 * config file. x_connect() creates and fills databases a and b, writes the config with any extra
 * settings, and opens a connection through x_open(). x_open() passes only the config path as a
 * property. The tests then query, update, list procedures and close through the standard java.sql
 * interfaces. They compare error texts with what the driver's own message classes produce.
 */
package com.ralbetix.jdbc;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.brirotec.dm.Env;
import com.brirotec.resources.EngineMessage;

public class InternalConnectionTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Counts databases so each x_connect gets new names and no test sees another's rows.
	 */
	private static int dbs;

	/** Connects with a config of the extra settings, databases a (table t) and b (table u), both auto-connected. */
	private Connection x_connect(String extra) throws Exception {
		// DB_CLOSE_DELAY=-1 keeps each in-memory H2 database alive after the setup connections
		// close, so the driver can still reach it.
		String a = "jdbc:h2:mem:a" + (++dbs) + ";DB_CLOSE_DELAY=-1", b = "jdbc:h2:mem:b" + dbs + ";DB_CLOSE_DELAY=-1";
		try (Connection h = DriverManager.getConnection(a); Statement st = h.createStatement()) {
			st.execute("create table t(id int, name varchar(9)); insert into t values(1,'x'),(2,'y')");
		}
		try (Connection h = DriverManager.getConnection(b); Statement st = h.createStatement()) {
			st.execute("create table u(v int); insert into u values(7)");
		}
		File f = tmp.newFile("c.xml");
		// extra is spliced in before autoConnectList, inside the Ralbetix element.
		Files.write(f.toPath(), ("<Config><Runtime><Ralbetix>" + extra + "<autoConnectList><autoConnect>a</autoConnect>"
				+ "<autoConnect>b</autoConnect></autoConnectList><DBList><DB name=\"a\" url=\"" + a + "\"/><DB name=\"b\" url=\""
				+ b + "\"/></DBList></Ralbetix></Runtime></Config>").getBytes("UTF-8"));
		return x_open(f.getPath());
	}

	private Connection x_open(String config) throws SQLException {
		Properties p = new Properties();
		p.setProperty("config", config);
		return DriverManager.getConnection("jdbc:ralbetix:local://", p);
	}

	@Test
	public void queriesTheDefaultAndNamedDatabases() throws Exception {
		Connection con = x_connect("");
		java.sql.ResultSet rs = con.createStatement().executeQuery("select id, name from t order by id");
		// H2 upper-cases the unquoted column name, so the label is NAME.
		assertEquals("NAME", rs.getMetaData().getColumnLabel(2));
		assertTrue(rs.next());
		assertEquals(1, rs.getInt(1));
		assertEquals("x", rs.getString("NAME"));
		assertTrue(rs.next());
		assertFalse(rs.next());
		// The $(b) prefix sends the query to database b, while plain SQL reached t in a.
		rs = con.createStatement().executeQuery("$(b)select v from u");
		assertTrue(rs.next());
		assertEquals(7, rs.getInt("V"));
		try {
			con.createStatement().executeQuery("$(zz)select 1");
			fail();
		} catch (SQLException e) {
			// An unknown name fails with that name followed by the engine message.
			assertEquals("zz" + EngineMessage.get().getMessage("engine.dbsfNotExist"), e.getMessage());
		}
	}

	@Test
	public void passesValuesAsParameters() throws Exception {
		Connection con = x_connect("");
		PreparedStatement ps = con.prepareStatement("update t set name=? where id>=?");
		// The quote in o'k travels as a parameter value and reads back unchanged.
		ps.setString(1, "o'k");
		ps.setInt(2, 1);
		// Both rows have id >= 1, so two are updated.
		assertEquals(2, ps.executeUpdate());
		// prepareCall also takes a plain delete statement.
		ps = con.prepareCall("delete from t where id=?");
		ps.setInt(1, 2);
		assertEquals(1, ps.executeUpdate());
		ps = con.prepareStatement("select name from t where id=?");
		ps.setInt(1, 1);
		java.sql.ResultSet rs = ps.executeQuery();
		assertTrue(rs.next());
		assertEquals("o'k", rs.getString(1));
		assertFalse(rs.next());
	}

	@Test
	public void failsWithoutConfig() throws Exception {
		String home = System.getProperty("start.home");
		// start.home points at an empty folder and the main path is cleared, so no config file can
		// be found.
		System.setProperty("start.home", tmp.getRoot().getPath());
		Env.setMainPath(null);
		try {
			x_open("none.xml");
			fail();
		} catch (SQLException e) {
			// The message names brirotecConfig.xml, not the none.xml passed in.
			assertEquals(JDBCMessage.get().getMessage("error.confignotfound", "brirotecConfig.xml"), e.getMessage());
		} finally {
			if (home == null) System.clearProperty("start.home");
			else System.setProperty("start.home", home);
		}
	}

	@Test
	public void refusesALicence() throws Exception {
		// The licence file is empty.
		File lic = tmp.newFile("l.lic");
		try {
			x_connect("<licenseFile>" + lic.getPath() + "</licenseFile>");
			fail();
		} catch (SQLException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(EngineMessage.get().getMessage("license.refused", (byte) 1)));
		}
	}

	@Test
	public void listsDfxFilesAsProcedures() throws Exception {
		File dir = tmp.newFolder("dfx");
		new File(dir, "p1.dfx").createNewFile();
		new File(dir, "q.txt").createNewFile();
		Connection con = x_connect("<dfxPathList><dfxPath>" + dir.getPath() + "</dfxPath></dfxPathList>");
		java.sql.ResultSet rs = con.getMetaData().getProcedures(null, null, null);
		assertTrue(rs.next());
		// Only the .dfx file is listed, named without its extension, with its full path in column
		// 2; q.txt is skipped.
		assertEquals("p1", rs.getString("PROCEDURE_NAME"));
		assertEquals(new File(dir, "p1.dfx").getPath(), rs.getString(2));
		assertFalse(rs.next());
		// No tables or schemas are reported.
		assertFalse(con.getMetaData().getTables(null, null, null, null).next());
		assertFalse(con.getMetaData().getSchemas().next());
	}

	@Test
	public void closeReleasesEverything() throws Exception {
		Connection con = x_connect("");
		Statement st = con.createStatement();
		assertTrue(Server.getInstance().getConnections().contains(con));
		con.close();
		// Closing the connection closes its statements and the auto-connected session to b, and
		// removes it from the Server.
		assertTrue(st.isClosed());
		assertTrue(((InternalConnection) con).getCtx().getDBSession("b").isClosed());
		assertFalse(Server.getInstance().getConnections().contains(con));
		try {
			con.createStatement();
			fail();
		} catch (SQLException e) {
			// Any later use fails with the closed-connection message.
			assertEquals(JDBCMessage.get().getMessage("error.conclosed"), e.getMessage());
		}
	}
}
